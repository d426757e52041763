/*
 * Stand-in for the Facebook SDK's GraphRequest: sends one request to the Graph over HTTP, off the
 * main thread, and calls back on the main thread. GET carries the parameters in the query, POST as
 * a form; both carry the access token. The Graph's base URL is the system property
 * "facebook.graph.url" (default https://graph.facebook.com).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one Graph request, runs it on its own thread and posts the response to the main looper
 * when a callback is set; HTTP errors and I/O or JSON failures arrive as a response carrying a
 * FacebookRequestError rather than as an exception.
 */
public class GraphRequest
{
    public interface Callback
    {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken mToken;
    private final String mPath;
    private final Bundle mParams;
    private final HttpMethod mMethod;
    private final Callback mCallback;

    public GraphRequest(AccessToken token, String path, Bundle params, HttpMethod method, Callback callback)
    {
        mToken = token;
        mPath = path;
        mParams = params == null ? new Bundle() : new Bundle(params);
        mMethod = method == null ? HttpMethod.GET : method;
        mCallback = callback;
    }

    /**
     * Returns nothing, unlike the SDK's executeAsync, which returns a GraphRequestAsyncTask.
     */
    public void executeAsync()
    {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final GraphResponse response = execute();
                if (mCallback != null)
                {
                    main.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mCallback.onCompleted(response);
                        }
                    });
                }
            }
        }, "GraphRequest " + mPath).start();
    }

    private GraphResponse execute()
    {
        try
        {
            String base = System.getProperty("facebook.graph.url", "https://graph.facebook.com");
            String query = encodeParams();
            boolean post = mMethod == HttpMethod.POST;
            HttpURLConnection conn = (HttpURLConnection) new URL(base + mPath + (post ? "" : "?" + query)).openConnection();
            try
            {
                conn.setRequestMethod(mMethod.name());
                if (post)
                {
                    conn.setDoOutput(true);
                    // The SDK sends POST bodies as multipart form data; this sends URL-encoded
                    // form fields.
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(query.getBytes(StandardCharsets.UTF_8));
                    out.close();
                }
                int status = conn.getResponseCode();
                InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                String text = in == null ? "" : read(in);
                JSONObject body = text.isEmpty() ? null : new JSONObject(text);
                if (body != null && body.optJSONObject("error") != null)
                    return new GraphResponse(null, new FacebookRequestError(body.getJSONObject("error")));
                if (status >= 400 || body == null)
                    return new GraphResponse(null, new FacebookRequestError(new IOException("HTTP " + status)));
                return new GraphResponse(body, null);
            }
            finally
            {
                conn.disconnect();
            }
        }
        catch (IOException | JSONException e)
        {
            return new GraphResponse(null, new FacebookRequestError(e));
        }
    }

    private String encodeParams()
    {
        StringBuilder sb = new StringBuilder();
        for (String key : mParams.keySet())
        {
            Object value = mParams.get(key);
            if (value != null)
                sb.append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8)).append('&');
        }
        if (mToken != null)
            sb.append("access_token=").append(URLEncoder.encode(mToken.getToken(), StandardCharsets.UTF_8));
        else if (sb.length() > 0)
            sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException
    {
        try
        {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; )
                buf.write(chunk, 0, n);
            return buf.toString(StandardCharsets.UTF_8.name());
        }
        finally
        {
            in.close();
        }
    }
}
