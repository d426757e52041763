/*
 * Stand-in for the Facebook SDK's LoginManager: a login starts Facebook's login screen (the intent
 * "com.facebook.login.LOGIN" with the asked "permissions") for result, request code
 * LOGIN_REQUEST_CODE. Its answer: RESULT_OK with "user_id", "access_token" and the granted
 * "permissions" makes that the current token and calls onSuccess; an "error" extra calls onError;
 * anything else (RESULT_CANCELED) calls onCancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager
{
    public static final int LOGIN_REQUEST_CODE = 20001;
    private static final String ACTION_LOGIN = "com.facebook.login.LOGIN";

    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance()
    {
        if (sInstance == null)
            sInstance = new LoginManager();
        return sInstance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions)
    {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions)
    {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
    {
        callbackManager.registerHandler(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler()
        {
            @Override
            public void onActivityResult(int resultCode, Intent data)
            {
                if (data != null && data.hasExtra("error"))
                {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                }
                else if (resultCode == Activity.RESULT_OK && data != null)
                {
                    AccessToken token = new AccessToken(data.getStringExtra("access_token"),
                            data.getStringExtra("user_id"), data.getStringArrayListExtra("permissions"));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult());
                }
                else
                {
                    callback.onCancel();
                }
            }
        });
    }

    /** Clears the current token and profile. */
    public void logOut()
    {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
