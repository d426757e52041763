/*
 * Runs a Facebook SDK login and returns the user id and access token through SendResult. onCreate
 * registers the login callback on a CallbackManager first. It then either reuses an existing
 * current access token or starts a login that asks for public_profile, user_friends and email. The
 * SDK's login screen answers through onActivityResult, which must hand the answer to
 * callbackManager so that one of the three callback branches runs. Each branch sends a result and
 * closes the activity. setConfig keeps an application id and name in static fields, which
 * SelectAccActivity sets before it launches this activity.
 */
package com.seldavex.Accounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookActivity extends BasicActivity {
    private CallbackManager callbackManager;
    protected Intent intent;
    protected HandlerThread m_thread;
    protected Handler m_threadHandler;
    protected Context m_context;
    protected static String mApplicationID;
    protected static String mApplicationName;

    public LoginManager manager;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the registered FacebookCallback never fires, and the activity
        // would stay open with no result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void setConfig(String applicationID, String applicationName)
    {
        mApplicationID = applicationID;
        mApplicationName = applicationName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.w("myLog", "App::FacebookActivity");

        // The callback must be registered before logInWithReadPermissions starts the login screen,
        // because that screen's answer arrives through callbackManager.
        setUpCallbacks();

        AccessToken accToken = AccessToken.getCurrentAccessToken();
        // A null token means no one is logged in. Otherwise the stored token is returned at once,
        // with no login UI.
        if (accToken == null)
        {
            LoginManager.getInstance().logInWithReadPermissions(
                    this,
                    Arrays.asList("public_profile", "user_friends", "email"));
        }
        else
        {
            String strUserName = accToken.getUserId();
            SendAccInfo();
            Log.w("mylog", "Facebook UserName = " + strUserName);
        }
    }

    private Runnable keepAliveRunnable = new Runnable()
    {
        public void run()
        {
            while (true)
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    };

    void SendAccInfo()
    {
        Log.w("mylog", "Login success");
        // The fetched Profile is not read here; only the user id and token from the current access
        // token are sent.
        Profile.fetchProfileForCurrentAccessToken();
        // Reached only once a current token exists: from onCreate after its null check, or from
        // onSuccess.
        AccessToken accToken = AccessToken.getCurrentAccessToken();
        String strUserName = accToken.getUserId();
        String strToken = accToken.getToken();
        SendResult(SelResultCode.EM_SA_SUCCESS, strUserName, strToken, true);
    }

    protected void setUpCallbacks() {
        callbackManager = CallbackManager.Factory.create();
        manager = LoginManager.getInstance();
        manager.registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        SendAccInfo();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.w("mylog", "Login Error");
                        // Clearing the current token makes the next launch of this activity start
                        // a fresh login instead of reusing the old token.
                        AccessToken.setCurrentAccessToken(null);
                        currentUserChanged();
                        SendResult(SelResultCode.EM_SA_FAILED, exception.toString(), true);
                    }

                    @Override
                    public void onCancel() {
                        Log.w("mylog", "Login Cancel");
                        AccessToken.setCurrentAccessToken(null);
                        currentUserChanged();
                        // An abort carries an empty error string; the caller acts on the code
                        // alone.
                        SendResult(SelResultCode.EM_SA_USERABORT, "", true);
                    }
                }
        );
    }

    private void currentUserChanged() {
    }
}
