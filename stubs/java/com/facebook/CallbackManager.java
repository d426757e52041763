/*
 * Stand-in for the Facebook SDK's CallbackManager: hands an activity result to the handler that a
 * login or dialog registered for its request code (the latest registration wins).
 */
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public class CallbackManager
{
    /** What the SDK's logins and dialogs register to read their screen's answer. */
    public interface ResultHandler
    {
        void onActivityResult(int resultCode, Intent data);
    }

    private final SparseArray<ResultHandler> mHandlers = new SparseArray<ResultHandler>();

    private CallbackManager()
    {
    }

    public void registerHandler(int requestCode, ResultHandler handler)
    {
        mHandlers.put(requestCode, handler);
    }

    /** Answers whether a handler was registered for the request code. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        ResultHandler handler = mHandlers.get(requestCode);
        if (handler == null)
            return false;
        handler.onActivityResult(resultCode, data);
        return true;
    }

    public static class Factory
    {
        public static CallbackManager create()
        {
            return new CallbackManager();
        }
    }
}
