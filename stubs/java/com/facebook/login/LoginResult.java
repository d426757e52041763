/*
 * Stand-in for the Facebook SDK's LoginResult: the token that a successful login made current.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult
{
    private final AccessToken mAccessToken;

    LoginResult(AccessToken accessToken)
    {
        mAccessToken = accessToken;
    }
}
