/*
 * Stand-in for the Facebook SDK's AccessToken: the token, its user id and its granted permissions,
 * and the current token of the app. A refresh keeps the token as it is.
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken
{
    private static AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;
    private final Set<String> mPermissions;

    public AccessToken(String token, String userId, Collection<String> permissions)
    {
        mToken = token;
        mUserId = userId;
        mPermissions = Collections.unmodifiableSet(
                permissions == null ? new HashSet<String>() : new HashSet<String>(permissions));
    }

    public static AccessToken getCurrentAccessToken()
    {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token)
    {
        sCurrent = token;
    }

    public static void refreshCurrentAccessTokenAsync()
    {
    }

    public String getUserId()
    {
        return mUserId;
    }

    public String getToken()
    {
        return mToken;
    }

    public Set<String> getPermissions()
    {
        return mPermissions;
    }

    @Override
    public String toString()
    {
        return "{AccessToken user:" + mUserId + " permissions:" + mPermissions + "}";
    }
}
