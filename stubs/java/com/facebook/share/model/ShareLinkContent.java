/*
 * Stand-in for the Facebook SDK's ShareLinkContent: a link to share, with its title, description
 * and image, made by its Builder.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Holds a link share's fields, set through Builder.
 */
public final class ShareLinkContent
{
    private String mContentTitle;
    private String mContentDescription;
    private Uri mImageUrl;
    private Uri mContentUrl;

    private ShareLinkContent()
    {
    }

    public String getContentTitle()
    {
        return mContentTitle;
    }

    public String getContentDescription()
    {
        return mContentDescription;
    }

    public Uri getImageUrl()
    {
        return mImageUrl;
    }

    public Uri getContentUrl()
    {
        return mContentUrl;
    }

    public static class Builder
    {
        private final ShareLinkContent mContent = new ShareLinkContent();

        public Builder setContentTitle(String contentTitle)
        {
            mContent.mContentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription)
        {
            mContent.mContentDescription = contentDescription;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl)
        {
            mContent.mImageUrl = imageUrl;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl)
        {
            mContent.mContentUrl = contentUrl;
            return this;
        }

        /**
         * Unlike the SDK, build returns the builder's single instance, so later setters change
         * content already built.
         */
        public ShareLinkContent build()
        {
            return mContent;
        }
    }
}
