/*
 * Stand-in for the Facebook SDK's GameRequestDialog: show starts Facebook's game request screen
 * (the intent "com.facebook.share.GAME_REQUEST" with the request's "message" and "filters") for
 * result, request code REQUEST_CODE. Its answer: an "error" extra calls onError, RESULT_OK calls
 * onSuccess, anything else onCancel.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog
{
    public static final int REQUEST_CODE = 20003;

    public static final class Result
    {
    }

    private final Activity mActivity;

    public GameRequestDialog(Activity activity)
    {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback)
    {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler()
        {
            @Override
            public void onActivityResult(int resultCode, Intent data)
            {
                if (data != null && data.hasExtra("error"))
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                else if (resultCode == Activity.RESULT_OK)
                    callback.onSuccess(new Result());
                else
                    callback.onCancel();
            }
        });
    }

    public void show(GameRequestContent content)
    {
        Intent intent = new Intent("com.facebook.share.GAME_REQUEST");
        intent.putExtra("message", content.getMessage());
        if (content.getFilters() != null)
            intent.putExtra("filters", content.getFilters().name());
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }
}
