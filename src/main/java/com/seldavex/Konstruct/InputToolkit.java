/*
 * Shows a native-driven text entry dialog over the owning activity and streams the confirmed text
 * back to native code one character at a time. Initialize must be called with the activity, and
 * the layout and view ids in the public static fields must be assigned, before either Invoke
 * method runs. A shared static flag allows one dialog at a time: it is set on the calling thread
 * before the dialog is posted to the UI thread and cleared only when the dialog is applied or
 * cancelled. Both dialogs are built the same way; the standard one adds a prompt label.
 */
package com.seldavex.Konstruct;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

public class InputToolkit
{
    protected static Activity s_owner;
    /**
     * True from the moment a dialog is requested until Apply or Cancel runs; requests made in that
     * window are ignored, not queued.
     */
    protected static boolean s_alertDialogVisible_Input = false;

    /**
     * Resource ids for the two dialog layouts and the views looked up in them; each must name a
     * view present in the inflated layout, or findViewById returns null.
     */
    public static int idMinimalDialog;
    public static int idStandardDialog;
    public static int idOK;
    public static int idEditText;
    public static int idLabel;

    public static void Initialize(Activity owner)
    {
        s_owner = owner;
    }

    public static int ToPX(int units)
    {
        DisplayMetrics displayMetrics = s_owner.getResources().getDisplayMetrics();
        // Rounds to the nearest pixel: 50 units at density 1.5 gives 75.5, truncated to 75; at
        // density 2.0, 100.5 gives 100.
        int px = (int)(units * displayMetrics.density + 0.5f);
        return px;
    }

    /**
     * Native receivers: Apply sends TextClear, then one InputEventChar per UTF-16 char of the
     * text, then TextConfirm.
     */
    public static native void InputEventTextConfirm();
    public static native void InputEventTextClear();
    public static native void InputEventChar(int ch);

    public static void InvokeMinimalInterface(String str)
    {
        if( !s_alertDialogVisible_Input)
        {
            s_alertDialogVisible_Input = true;
            final String strCopy = new String(str);
            // Everything below runs later on the UI thread, so this method returns before the
            // dialog exists.
            s_owner.runOnUiThread(new Runnable()
            {
                protected AlertDialog	m_alertDialog;
                protected EditText		m_et_Text;

                // Called by the OK button or the keyboard Done action; an empty field still sends
                // TextClear then TextConfirm with no chars between, and a character outside the
                // Basic Multilingual Plane arrives as two surrogate chars.
                protected void Apply()
                {
                    InputEventTextClear();
                    String inputStr = m_et_Text.getText().toString();
                    for(int i = 0; i < inputStr.length(); i++)
                        InputEventChar(inputStr.charAt(i));
                    InputEventTextConfirm();
                    // The dialog is dismissed, not cancelled, so the cancel listener does not also
                    // run Cancel.
                    m_alertDialog.dismiss();

                    s_alertDialogVisible_Input = false;
                }

                // Reached only through the cancel listener, such as on the back key since the
                // dialog is cancelable; it sends nothing to native code.
                protected void Cancel()
                {
                    m_alertDialog.dismiss();
                    s_alertDialogVisible_Input = false;
                }

                @Override
                public void run()
                {
                    LayoutInflater inflater = s_owner.getLayoutInflater();
                    View alertLayout = inflater.inflate(idMinimalDialog, null);

                    // minimal alert dialog setup begins here
                    m_et_Text = (EditText) alertLayout.findViewById(idEditText);
                    m_et_Text.setInputType(InputType.TYPE_CLASS_TEXT);
                    // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from covering the screen with a
                    // full-screen edit field in landscape; the Done action triggers Apply below.
                    m_et_Text.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                    m_et_Text.setText(strCopy, TextView.BufferType.EDITABLE);
                    m_et_Text.setSelection(strCopy.length());

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(s_owner);
                    alertDialogBuilder.setView(alertLayout);

                    m_alertDialog = alertDialogBuilder.create();

                    m_alertDialog.setCancelable(true);

                    // Same arithmetic as ToPX(50): the dialog's y offset becomes minus 50 units,
                    // for example -100 px at density 2.0, shifting it up from its default
                    // position.
                    int px = (int)(50.0f * s_owner.getResources().getDisplayMetrics().density + 0.5f);
                    WindowManager.LayoutParams lp = m_alertDialog.getWindow().getAttributes();
                    lp.y = -px;
                    m_alertDialog.getWindow().setAttributes(lp);

                    m_alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            Cancel();
                        }
                    });

                    m_et_Text.setOnEditorActionListener(new OnEditorActionListener()
                    {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                        {
                            if(actionId == EditorInfo.IME_ACTION_DONE)
                                Apply();
                            // Returning false leaves the action unconsumed, so the editor's
                            // default handling still runs after Apply.
                            return false;
                        }
                    });

                    ImageButton btn_OK = (ImageButton) alertLayout.findViewById(idOK);
                    btn_OK.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View arg0)
                        {
                            Apply();
                        }
                    });

                    // The window is kept unfocusable while shown so it takes no focus before its
                    // decor view copies the activity's system UI flags, keeping the bars hidden in
                    // immersive mode; focus is restored afterwards so the text field can be typed
                    // into.
                    m_alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    m_alertDialog.show();

                    // API 11 is where setSystemUiVisibility appeared; on older versions the copy
                    // is skipped.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        m_alertDialog.getWindow().getDecorView().setSystemUiVisibility(s_owner.getWindow().getDecorView().getSystemUiVisibility());

                    m_alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            });
        }
    }

    /**
     * Same flow as InvokeMinimalInterface, with promptStr shown in the idLabel view and editStr as
     * the initial field text; it shares the one-dialog flag, so an open minimal dialog blocks it
     * too.
     */
    public static void InvokeStandardInterface(String promptStr, String editStr)
    {
        if( !s_alertDialogVisible_Input)
        {
            s_alertDialogVisible_Input = true;
            final String promptStrCopy = new String(promptStr);
            final String editStrCopy = new String(editStr);
            s_owner.runOnUiThread(new Runnable()
            {
                protected AlertDialog	m_alertDialog;
                protected EditText		m_et_Text;

                protected void Apply()
                {
                    InputEventTextClear();
                    String inputStr = m_et_Text.getText().toString();
                    for(int i = 0; i < inputStr.length(); i++)
                        InputEventChar(inputStr.charAt(i));
                    InputEventTextConfirm();
                    m_alertDialog.dismiss();

                    s_alertDialogVisible_Input = false;
                }

                protected void Cancel()
                {
                    m_alertDialog.dismiss();
                    s_alertDialogVisible_Input = false;
                }

                @Override
                public void run()
                {
                    LayoutInflater inflater = s_owner.getLayoutInflater();
                    View alertLayout = inflater.inflate(idStandardDialog, null);

                    TextView labelTextView = (TextView)alertLayout.findViewById(idLabel);
                    // The prompt is display-only; only the edit field's text is sent back in
                    // Apply.
                    labelTextView.setText(promptStrCopy);

                    m_et_Text = (EditText) alertLayout.findViewById(idEditText);
                    m_et_Text.setInputType(InputType.TYPE_CLASS_TEXT);
                    m_et_Text.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                    m_et_Text.setText(editStrCopy, TextView.BufferType.EDITABLE);
                    m_et_Text.setSelection(editStrCopy.length());

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(s_owner);
                    alertDialogBuilder.setView(alertLayout);

                    m_alertDialog = alertDialogBuilder.create();

                    m_alertDialog.setCancelable(true);

                    int px = (int)(50.0f * s_owner.getResources().getDisplayMetrics().density + 0.5f);
                    WindowManager.LayoutParams lp = m_alertDialog.getWindow().getAttributes();
                    lp.y = -px;
                    m_alertDialog.getWindow().setAttributes(lp);

                    m_alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            Cancel();
                        }
                    });

                    m_et_Text.setOnEditorActionListener(new OnEditorActionListener()
                    {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                        {
                            if(actionId == EditorInfo.IME_ACTION_DONE)
                                Apply();
                            return false;
                        }
                    });

                    ImageButton btn_OK = (ImageButton) alertLayout.findViewById(idOK);
                    btn_OK.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View arg0)
                        {
                            Apply();
                        }
                    });

                    m_alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    m_alertDialog.show();

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        m_alertDialog.getWindow().getDecorView().setSystemUiVisibility(s_owner.getWindow().getDecorView().getSystemUiVisibility());

                    m_alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            });
        }
    }
}
