/*
 * Stand-in for the Facebook SDK's Profile: the current user's names, fetched from the Graph's /me
 * for the current token.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * Holds the current profile in a static field; a fetch replaces it only when /me answers without
 * error, so a failed fetch keeps the previous one.
 */
public final class Profile
{
    private static Profile sCurrent;

    private final String mId;
    private final String mFirstName;
    private final String mMiddleName;
    private final String mLastName;
    private final String mName;

    private Profile(JSONObject me)
    {
        mId = me.optString("id", null);
        mFirstName = me.optString("first_name", null);
        mMiddleName = me.optString("middle_name", null);
        mLastName = me.optString("last_name", null);
        mName = me.optString("name", null);
    }

    public static Profile getCurrentProfile()
    {
        return sCurrent;
    }

    public static void setCurrentProfile(Profile profile)
    {
        sCurrent = profile;
    }

    /** Asks the Graph for /me and makes the answer the current profile; with no token it clears it. */
    public static void fetchProfileForCurrentAccessToken()
    {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null)
        {
            sCurrent = null;
            return;
        }
        Bundle params = new Bundle();
        params.putString("fields", "id,first_name,middle_name,last_name,name");
        new GraphRequest(token, "/me", params, HttpMethod.GET, new GraphRequest.Callback()
        {
            @Override
            public void onCompleted(GraphResponse response)
            {
                if (response.getError() == null && response.getJSONObject() != null)
                    sCurrent = new Profile(response.getJSONObject());
            }
        }).executeAsync();
    }

    public String getId()
    {
        return mId;
    }

    public String getFirstName()
    {
        return mFirstName;
    }

    public String getMiddleName()
    {
        return mMiddleName;
    }

    public String getLastName()
    {
        return mLastName;
    }

    public String getName()
    {
        return mName;
    }
}
