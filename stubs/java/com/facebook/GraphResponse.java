/*
 * Stand-in for the Facebook SDK's GraphResponse: the body of a Graph answer, or its error.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse
{
    private final JSONObject mBody;
    private final FacebookRequestError mError;

    GraphResponse(JSONObject body, FacebookRequestError error)
    {
        mBody = body;
        mError = error;
    }

    public JSONObject getJSONObject()
    {
        return mBody;
    }

    public FacebookRequestError getError()
    {
        return mError;
    }

    @Override
    public String toString()
    {
        return "{Response: " + (mError != null ? "error: " + mError : "body: " + mBody) + "}";
    }
}
