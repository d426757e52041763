/*
 * Stand-in for the Facebook SDK's GameRequestContent: the message of a game request and whom it
 * may go to, made by its Builder.
 */
package com.facebook.share.model;

public final class GameRequestContent
{
    public enum Filters
    {
        APP_NON_USERS
    }

    private String mMessage;
    private Filters mFilters;

    private GameRequestContent()
    {
    }

    public String getMessage()
    {
        return mMessage;
    }

    public Filters getFilters()
    {
        return mFilters;
    }

    public static class Builder
    {
        private final GameRequestContent mContent = new GameRequestContent();

        public Builder setMessage(String message)
        {
            mContent.mMessage = message;
            return this;
        }

        public Builder setFilters(Filters filters)
        {
            mContent.mFilters = filters;
            return this;
        }

        public GameRequestContent build()
        {
            return mContent;
        }
    }
}
