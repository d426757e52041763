/*
 * Stand-in for the Facebook SDK's FacebookRequestError: the code, sub-code, type and message of
 * the Graph's "error" object, or the message of a request that failed (code -1).
 */
package com.facebook;

import org.json.JSONObject;

public final class FacebookRequestError
{
    private final int mErrorCode;
    private final int mSubErrorCode;
    private final String mErrorType;
    private final String mErrorMessage;

    FacebookRequestError(JSONObject error)
    {
        mErrorCode = error.optInt("code", -1);
        mSubErrorCode = error.optInt("error_subcode", -1);
        mErrorType = error.optString("type", null);
        mErrorMessage = error.optString("message", null);
    }

    FacebookRequestError(Exception failure)
    {
        mErrorCode = -1;
        mSubErrorCode = -1;
        mErrorType = null;
        mErrorMessage = failure.toString();
    }

    public int getErrorCode()
    {
        return mErrorCode;
    }

    public int getSubErrorCode()
    {
        return mSubErrorCode;
    }

    public String getErrorType()
    {
        return mErrorType;
    }

    public String getErrorMessage()
    {
        return mErrorMessage;
    }

    @Override
    public String toString()
    {
        return "{FacebookRequestError code:" + mErrorCode + " subcode:" + mSubErrorCode + " type:"
                + mErrorType + " message:" + mErrorMessage + "}";
    }
}
