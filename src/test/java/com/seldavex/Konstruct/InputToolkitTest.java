/*
 * The engine asks InputToolkit for text entry over Main.
 */
package com.seldavex.Konstruct;

import static com.seldavex.Konstruct.MainStartTest.engine;
import static com.seldavex.Konstruct.MainStartTest.idle;
import static com.seldavex.Konstruct.MainStartTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.seldavex.Nona.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InputToolkitTest
{
    /**
     * Runs before every test: the static flag is cleared first, so a dialog left open by the
     * previous test cannot block this test's request, and only then is a fresh Main launched.
     */
    @Before
    public void launchMain()
    {
        // The one-dialog flag is static and outlives the previous test's activity.
        InputToolkit.s_alertDialogVisible_Input = false;
        launch();
    }

    @Test
    public void minimalDialogSendsItsTextOnOk()
    {
        // The request only posts the dialog; open() idles the looper before it picks up the latest
        // dialog.
        InputToolkit.InvokeMinimalInterface("hi");
        Dialog dialog = open();
        dialog.findViewById(R.id.btn_OK).performClick();

        // 104 and 105 are the char codes of "h" and "i", so the engine sees one clear, one
        // InputEventChar per character of the prefilled text, then one confirm.
        assertEquals(text(104, 105), engine("InputToolkit."));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void standardDialogShowsItsPromptIgnoresASecondRequestAndConfirmsOnDone()
    {
        InputToolkit.InvokeStandardInterface("Name?", "Al");
        Dialog dialog = open();
        // A second request while the first dialog is up; the single shown dialog checked below
        // proves it was dropped, not queued.
        InputToolkit.InvokeMinimalInterface("hi");
        idle();

        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Name?", ((TextView) dialog.findViewById(R.id.et_TextView)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_Text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done on the edit field confirms like OK; 65 and 108 are "A" and "l", so the field's text
        // "Al" is sent, not the prompt "Name?".
        assertEquals(text(65, 108), engine("InputToolkit."));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelledDialogSendsNothingAndTheNextRequestOpensAgain()
    {
        InputToolkit.InvokeMinimalInterface("hi");
        Dialog first = open();
        // Cancel instead of OK must also reset the one-dialog flag.
        first.cancel();
        idle();
        InputToolkit.InvokeMinimalInterface("yo");

        assertFalse(first.isShowing());
        // A different dialog shows that the "yo" request was not ignored after the cancel.
        assertNotSame(first, open());
        // Neither the cancel nor the unconfirmed second dialog sends a clear, a char or a confirm.
        assertEquals(0, engine("InputToolkit.").size());
    }

    /** The dialog just opened. */
    private static Dialog open()
    {
        // Idling first runs the posted show, so the latest dialog is this request's one and not an
        // older one.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The lines of a confirmed text. */
    private static List<String> text(int... chars)
    {
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before lines
        // are added.
        List<String> lines = new ArrayList<String>(Arrays.asList("InputToolkit.InputEventTextClear()"));
        for (int ch : chars)
            lines.add("InputToolkit.InputEventChar(" + ch + ")");
        lines.add("InputToolkit.InputEventTextConfirm()");
        return lines;
    }
}
