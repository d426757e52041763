/*
 * Base for the provider login screens: both SendResult overloads pack a SelResultCode into a
 * "Result" extra, plus either the account and token or an error text, and set it as the activity
 * result. Both always use RESULT_OK, so the caller reads the outcome from the extras, not from the
 * result code.
 */
package com.seldavex.Accounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BasicActivity extends Activity {
    protected void SendResult(SelResultCode result, String account, String authToken, boolean close)
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("Result", result.value());
        bundle.putString("Account", account);
        bundle.putString("AuthToken", authToken);
        intent.putExtras(bundle);
        // RESULT_OK is set even on failure or abort; SelectAccActivity decodes the real outcome
        // from "Result" through SelResultCode.values().
        setResult(RESULT_OK, intent);
        // When close is false the screen stays open, and the result set here is delivered when it
        // finishes later.
        if(close)
        {
            finish();
        }
    }

    protected void SendResult(SelResultCode result, String errString, boolean close)
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("Result", result.value());
        bundle.putString("Error", errString);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        if(close)
        {
            finish();
        }
    }


    /**
     * Outcome codes whose values equal their ordinals, which lets the reader index values() with
     * the stored int.
     */
    public enum SelResultCode
    {
        EM_SA_SUCCESS(0),
        EM_SA_FAILED(1),
        EM_SA_USERABORT(2);

        private int val;
        private SelResultCode(int iValue)
        {
            val = iValue;
        }

        public int value()
        {
            return val;
        }
    }
}
