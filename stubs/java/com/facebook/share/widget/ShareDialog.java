/*
 * Stand-in for the Facebook SDK's ShareDialog: show starts Facebook's share screen (the intent
 * "com.facebook.share.SHARE" with the link's "title", "description", "link" and "picture") for
 * result, request code SHARE_REQUEST_CODE. Its answer: an "error" extra calls onError, RESULT_OK
 * calls onSuccess with the "post_id" extra, anything else onCancel. The native share needs the
 * Facebook app (com.facebook.katana) installed.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog
{
    public static final int SHARE_REQUEST_CODE = 20002;

    public enum Mode
    {
        AUTOMATIC,
        NATIVE
    }

    private final Activity mActivity;

    public ShareDialog(Activity activity)
    {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback)
    {
        callbackManager.registerHandler(SHARE_REQUEST_CODE, new CallbackManager.ResultHandler()
        {
            @Override
            public void onActivityResult(int resultCode, Intent data)
            {
                if (data != null && data.hasExtra("error"))
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                else if (resultCode == Activity.RESULT_OK)
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("post_id")));
                else
                    callback.onCancel();
            }
        });
    }

    public boolean canShow(ShareLinkContent content, Mode mode)
    {
        if (mode != Mode.NATIVE)
            return true;
        try
        {
            mActivity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public void show(ShareLinkContent content)
    {
        Intent intent = new Intent("com.facebook.share.SHARE");
        intent.putExtra("title", content.getContentTitle());
        intent.putExtra("description", content.getContentDescription());
        intent.putExtra("link", asString(content.getContentUrl()));
        intent.putExtra("picture", asString(content.getImageUrl()));
        mActivity.startActivityForResult(intent, SHARE_REQUEST_CODE);
    }

    private static String asString(Uri uri)
    {
        return uri == null ? null : uri.toString();
    }
}
