/*
 * The system's lifecycle calls and back key on Main, touches on its GL view.
 */
package com.seldavex.Konstruct;

import static com.seldavex.Konstruct.MainStartTest.engine;
import static com.seldavex.Konstruct.MainStartTest.gl;
import static com.seldavex.Konstruct.MainStartTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.seldavex.Nona.Main;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest
{
    @Test
    public void suspendsAndResumesOnceInitializedKeepsOnBackAndShutsDown()
    {
        // visible() attaches the window, so the decor view's system UI flags are real and can be
        // read back.
        ActivityController<Main> controller = launch().visible();
        Main main = controller.get();
        // The bars show up: they are hidden again.
        View decor = main.getWindow().getDecorView();
        // Clearing all flags stands for the bars coming back.
        decor.setSystemUiVisibility(0);
        controller.pause().resume();
        // idleFor advances the looper's clock by a second, so work posted with a delay also runs,
        // not only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Equal flags mean the resume put Main's hidden-bars flags back.
        assertEquals(main.m_uiVisibilityFlags, decor.getSystemUiVisibility());

        // A created surface is what makes the next pause and resume reach the engine as Suspend
        // and Resume.
        main.m_renderer.onSurfaceCreated(gl(), null);
        controller.pause().resume();
        // A full back press, down then up, yields one InputEventBack, and the activity does not
        // finish on it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        // pause adds the second Suspend and destroy adds Shutdown; stop adds no engine line.
        controller.pause().stop().destroy();

        // The prefix filter keeps only activity calls, and order matters: Initialize from the
        // launch comes first, Shutdown last.
        assertEquals(Arrays.asList("KonstructActivity.Initialize()", "KonstructActivity.Suspend()",
                "KonstructActivity.Resume()", "KonstructActivity.InputEventBack()",
                "KonstructActivity.Suspend()", "KonstructActivity.Shutdown()"), engine("KonstructActivity."));
    }

    @Test
    public void reportsATwoFingerGestureByPointerId()
    {
        // Main's content view holds the GL view as its first child.
        ViewGroup content = launch().get().findViewById(android.R.id.content);
        KonstructView view = (KonstructView) content.getChildAt(0);
        // Finger 3 down, 7 down, both move, 7 up, 3 up.
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        // Pointer index 1 is shifted into the action, so pointer id 7 is the one going down.
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                10, 20, 30, 40));
        // One move event carrying both pointers yields one InputEventMove per pointer, in pointer
        // index order.
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31.5f, 41));
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                11, 21, 31.5f, 41));
        // Only finger 3 is left, so a plain ACTION_UP with one pointer ends the gesture.
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 12, 22));

        // The engine gets pointer ids 3 and 7, not the indexes 0 and 1, and coordinates as floats,
        // so 31.5 passes through unrounded.
        assertEquals(Arrays.asList("KonstructView.InputEventDown(3, 10.0, 20.0)",
                "KonstructView.InputEventPtrDown(7, 30.0, 40.0)",
                "KonstructView.InputEventMove(3, 11.0, 21.0)", "KonstructView.InputEventMove(7, 31.5, 41.0)",
                "KonstructView.InputEventPtrUp(7, 31.5, 41.0)", "KonstructView.InputEventUp(3, 12.0, 22.0)"),
                engine("KonstructView.InputEvent"));
    }

    /** Finger 3 at (x, y), and finger 7 at xy if given. */
    private static MotionEvent touch(int action, float x, float y, float... xy)
    {
        // One pointer for x and y, plus one when xy is given: xy of length 2 gives 1 + 2 / 2 = 2.
        int count = 1 + xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++)
        {
            props[i] = new MotionEvent.PointerProperties();
            // Index 0 always carries id 3 and index 1 id 7, whatever the action.
            props[i].id = i == 0 ? 3 : 7;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x : xy[0];
            coords[i].y = i == 0 ? y : xy[1];
        }
        // downTime and eventTime are 0; metaState, buttonState, deviceId, edgeFlags, source and
        // flags are 0; x and y precision are 1.
        return MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
