/*
 * The engine drives Main's Admob, as a banner and as an interstitial.
 */
package com.seldavex.Admob;

import static com.seldavex.Konstruct.MainStartTest.engine;
import static com.seldavex.Konstruct.MainStartTest.idle;
import static com.seldavex.Konstruct.MainStartTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdmobTest
{
    /** Modes top (0x01) and horizontal centre (0x10). */
    static final int TOP_HCENTER = 0x11;

    /** The banner has the rules of TOP_HCENTER only and sits at the offsets 10, 20. */
    static void assertPlaced(View banner)
    {
        // The cast requires the banner to sit in the overlay as a RelativeLayout child.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        int[] rules = params.getRules();
        // Every rule is checked, so a stray rule fails as well as a missing one.
        for (int verb = 0; verb < rules.length; verb++)
        {
            boolean wanted = verb == RelativeLayout.ALIGN_PARENT_TOP || verb == RelativeLayout.CENTER_HORIZONTAL;
            assertEquals("rule " + verb, wanted ? RelativeLayout.TRUE : 0, rules[verb]);
        }
        // The offsets given to setSettings must end up as the view's position.
        assertEquals(10f, banner.getX(), 0f);
        assertEquals(20f, banner.getY(), 0f);
    }

    /** A banner never shown is hidden; show puts it in the overlay and visible, hide takes it out. */
    static void assertShownAndHidden(View banner, ViewGroup overlay, BooleanSupplier visible, Runnable show,
            Runnable hide)
    {
        assertFalse(visible.getAsBoolean());
        show.run();
        idle();
        // Shown means added to the overlay, not only made visible.
        assertSame(overlay, banner.getParent());
        assertTrue(visible.getAsBoolean());
        hide.run();
        idle();
        // Hiding takes the banner out of its parent rather than just hiding it.
        assertNull(banner.getParent());
        assertFalse(visible.getAsBoolean());
    }

    @Test
    public void bannerIsPlacedLoadedShownAndHidden()
    {
        Admob ad = launch().get().mAd;
        // Type 0 here makes a banner; type 1 below makes an interstitial.
        ad.setSettings(TOP_HCENTER, 10f, 20f, "banner-unit", 0, false);
        idle();
        assertPlaced(ad.mAdView);
        assertEquals(Arrays.asList("Admob.NotifyLoaded()"), engine("Admob.Notify"));
        assertTrue(ad.isLoaded());
        assertShownAndHidden(ad.mAdView, ad.mLayout, ad::isVisible, ad::show, ad::hide);
    }

    @Test
    public void interstitialIsShownWhenLoadedAndFailsWithoutUnitId()
    {
        Admob ad = launch().get().mAd;
        ad.setSettings(0, 0f, 0f, "interstitial-unit", 1, false);
        idle();
        assertTrue(ad.isLoaded());
        assertFalse(ad.isVisible());
        // A loaded interstitial opens at once and, once closed, is used up and no longer loaded.
        ad.show();
        idle();
        assertEquals(Arrays.asList("Admob.NotifyLoaded()", "Admob.NotifyOpened()", "Admob.NotifyClosed()"),
                engine("Admob.Notify"));
        assertFalse(ad.isLoaded());
        assertFalse(ad.isVisible());

        // Shown before it has loaded: the used-up ad opens only after it loads.
        ad.show();
        idle();
        assertEquals(Arrays.asList("Admob.NotifyLoaded()", "Admob.NotifyOpened()", "Admob.NotifyClosed()",
                "Admob.NotifyLoaded()", "Admob.NotifyOpened()", "Admob.NotifyClosed()"), engine("Admob.Notify"));
        assertFalse(ad.isLoaded());

        // An empty unit id fails the load with code 1 and an empty message.
        ad.setSettings(0, 0f, 0f, "", 1, false);
        idle();
        // The narrower prefix skips the six earlier lines.
        assertEquals(Arrays.asList("Admob.NotifyFailedLoad(1, )"), engine("Admob.NotifyFailedLoad("));
        assertFalse(ad.isLoaded());
    }
}
