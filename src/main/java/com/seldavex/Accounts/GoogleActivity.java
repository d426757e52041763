/*
 * Gets an OAuth 2.0 token for the userinfo.email scope of a Google account on the device through
 * AccountManager, then returns the account and token with SendResult. onCreate checks Google Play
 * services first. A recoverable problem shows the services error dialog, and a successful outcome
 * from that dialog comes back through onActivityResult and retries GoogleLogin. GoogleLogin either
 * uses the account directly or launches AccountPicker under request code 10, whose pick also
 * returns through onActivityResult. ObtainInfo then requests the token, and GetAuthTokenCallback
 * turns the outcome into success, abort or failure.
 */
package com.seldavex.Accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.UUID;

public class GoogleActivity extends BasicActivity
{
    /**
     * Set by GetAccounts and SelectAccounts; ObtainInfo calls getAuthToken on it, so one of them
     * must run first.
     */
    public AccountManager am;
    /**
     * Request code of the Play services error dialog, kept apart from the picker's code 10 in
     * onActivityResult.
     */
    public int RESULTCODE_GOOGLE_PLAY_SERVICES = 11;

    public void GoogleLogin()
    {
        Log.w("mylog", "SelectAccActivity  = " + this);
        Account[] accs = GetAccounts();
        // A single account skips the picker; zero or several go to the chooser; an unreadable
        // list fails the login.
        if(accs == null)
        {
            SendResult(SelResultCode.EM_SA_FAILED, "Get accounts failed", true);
        }
        else if(accs.length == 1) //只有一個帳號
        {
            ObtainInfo(accs[0]);
        }
        else
        {
            SelectAccounts();
        }
    }

    private boolean CheckGPlayServices()
    {
        boolean ok = true;
        Log.w("mylog", "Check the Google Play Services ");
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (statusCode != ConnectionResult.SUCCESS)
        {
            // A recoverable error leaves the activity open with the dialog, and its outcome
            // arrives in onActivityResult under RESULTCODE_GOOGLE_PLAY_SERVICES. Any other error
            // fails the login and closes at once.
            if(GooglePlayServicesUtil.isUserRecoverableError(statusCode))
            {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, this, RESULTCODE_GOOGLE_PLAY_SERVICES);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                Log.w("mylog", "Check the Google Play Services failed isUserRecoverableError Error Code: " + statusCode);
            }
            else
            {
                Log.w("mylog", "Check the Google Play Services failed Error Code: " + statusCode);
                SendResult(SelResultCode.EM_SA_FAILED, "Start the Google Play failed", true);
            }
            // False in both branches, so onCreate does not start GoogleLogin while the dialog is
            // showing or after the failure result.
            ok = false;
        }
        return ok;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Code 10 is the AccountPicker launched by SelectAccounts.
        if (requestCode == 10)
        {
            if (resultCode == RESULT_OK)
            {
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                String accountType = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
                // The picker returns only a name and a type, so an Account is rebuilt from them
                // for getAuthToken.
                Account acc = new Account(accountName, accountType);
                ObtainInfo(acc);
                Log.w("GoogleActivity", "onActivityResult!!" + accountName + " Type = " + accountType);
            }
            else if (resultCode == RESULT_CANCELED)
            {
                // Backing out of the picker counts as a user abort, not a failure.
                SendResult(SelResultCode.EM_SA_USERABORT, "", true);
                Log.w("GoogleActivity", "onActivityResult!! User abort");
            }
        }

        if(requestCode == RESULTCODE_GOOGLE_PLAY_SERVICES)
        {
            // Declining the services dialog fails the login. Success reruns GoogleLogin from the
            // start, now that services are available.
            if(resultCode != RESULT_OK)
            {
                SendResult(SelResultCode.EM_SA_FAILED, "Start the Google Play failed", true);
            }
            else
            {
                GoogleLogin();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When services are not ready, login is deferred to the dialog's result, or the activity
        // has already closed with a failure.
        if(CheckGPlayServices())
        {
            GoogleLogin();
        }


    }
    //帳號選擇
    public void SelectAccounts()
    {
        am = AccountManager.get(getApplicationContext());
        Account[] acs = am.getAccounts();
        for (Account account : acs)
        {
            Log.i("--Get Account Example--", account.name);
            Log.i("--Get Account Example--", account.type);
        }

        try
        {
            Log.w("GoogleActivity", "Ready select account ");
            // Only accounts of type com.google are offered, and the pick returns under request
            // code 10.
            Intent intent = AccountPicker.newChooseAccountIntent
                    (null, null, new String[]{"com.google"}, false, null, null, null, null);
            startActivityForResult(intent, 10);
        } catch (Exception e)
        {
            Log.w("GoogleActivity", "Select account crash!! " + e.toString());
            SendResult(SelResultCode.EM_SA_FAILED, e.toString(), true);
        }
    }

    //帳號 Get
        public Account[] GetAccounts()
    {
        am = AccountManager.get(getApplicationContext());
        Account[] acs = null;
        try
        {
            // Any exception leaves acs null, which GoogleLogin reports as a failed login.
            acs = am.getAccounts();
        } catch (Exception e)
        {}

        if(acs != null)
        {
            for (Account account : acs)
            {
                Log.i("--Get Account Example--", account.name);
                Log.i("--Get Account Example--", account.type);
            }
        }
        return acs;

    }

    //獲取帳號
    protected void ObtainInfo(Account account)
    {
        //使用OAuth 2.0
        String AUTH_TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/userinfo.email";
        UUID.randomUUID().toString();
        try
        {

            // Passing this activity lets AccountManager show its own prompt if one is needed. The
            // outcome arrives later in GetAuthTokenCallback; only an exception thrown by the call
            // itself is handled here.
            am.getAuthToken(account, AUTH_TOKEN_TYPE, null, this, new GetAuthTokenCallback(), null);
        }
        catch (Exception e)
        {
            SendResult(SelResultCode.EM_SA_FAILED, e.toString(), true);
        }

    }
    
    /**
     * Called by AccountManager when the token request ends; getResult rethrows the request's
     * failure as the exceptions caught below.
     */
    private class GetAuthTokenCallback implements AccountManagerCallback<Bundle>
    {
        public void run(AccountManagerFuture<Bundle> result)
        {
            try
            {
                Bundle bundle = result.getResult();
                // "authAccount" and "authtoken" are the values of AccountManager.KEY_ACCOUNT_NAME
                // and KEY_AUTHTOKEN.
                String account = bundle.getString("authAccount");
                String access_token = bundle.getString("authtoken");
                SendResult(SelResultCode.EM_SA_SUCCESS, account, access_token, true);
            }
            catch (OperationCanceledException e)
            {
                // Cancelling the token request is reported as a user abort rather than a failure.
                SendResult(SelResultCode.EM_SA_USERABORT, "", true);
            }
            catch (AuthenticatorException e)
            {
                SendResult(SelResultCode.EM_SA_FAILED, e.toString(), true);
            }
            catch (Exception e)
            {
                SendResult(SelResultCode.EM_SA_FAILED, e.toString(), true);
            }
        }
    }
    
}
