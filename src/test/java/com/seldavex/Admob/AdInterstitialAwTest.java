/*
 * The engine drives interstitial instances through the AdInterstitialAw that Main's Admob
 * makes: an AdMob one as instance 3 and a Unity Ads one as instance 5.
 */
package com.seldavex.Admob;

import static com.seldavex.Konstruct.MainStartTest.engine;
import static com.seldavex.Konstruct.MainStartTest.idle;
import static com.seldavex.Konstruct.MainStartTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdInterstitialAwTest
{
    private final List<String> expected = new ArrayList<String>();

    /** The AdIsListener lines so far are the earlier ones and then these. */
    private void assertEvents(String... lines)
    {
        expected.addAll(Arrays.asList(lines));
        assertEquals(expected, engine("AdIsListener."));
    }

    @Test
    public void eachInstanceReportsWithItsOwnNumber()
    {
        AdInterstitialAw ads = launch().get().mAd.mExIs;
        ads.createAd("interstitial-unit", false, 0, 3);
        ads.createAd("game-id", false, 1, 5);
        idle();
        assertEvents("AdIsListener.NotifyLoaded(3)", "AdIsListener.NotifyLoaded(5)");
        assertTrue(ads.isLoaded(3));
        assertTrue(ads.isLoaded(5));
        assertFalse(ads.isVisible(3));

        ads.show(3);
        idle();
        assertEvents("AdIsListener.NotifyOpened(3)", "AdIsListener.NotifyClosed(3)");
        ads.show(5);
        idle();
        assertEvents("AdIsListener.NotifyVideoFinish(5, false)", "AdIsListener.NotifyClosed(5)",
                "AdIsListener.NotifyLoaded(5)");

        // Auto-manage is off: only load() brings the shown interstitial back.
        assertFalse(ads.isLoaded(3));
        ads.load(3);
        idle();
        assertEvents("AdIsListener.NotifyLoaded(3)");
        assertTrue(ads.isLoaded(3));

        ads.deleteAd(3);
        assertFalse(ads.isLoaded(3));
        assertTrue(ads.isLoaded(5));
    }

    @Test
    public void autoManagedAdsRetryAFailedLoadUntilReplacedOrDeleted() throws InterruptedException
    {
        AdInterstitialAw ads = launch().get().mAd.mExIs;
        ads.createAd("", true, 0, 7);
        ads.createAd("", true, 0, 7);
        ads.createAd("", true, 0, 8);
        ads.deleteAd(8);
        idle();
        assertEvents("AdIsListener.NotifyFailedLoad(1, , 7)", "AdIsListener.NotifyFailedLoad(1, , 7)",
                "AdIsListener.NotifyFailedLoad(1, , 8)");
        // The reload timers first look a second later: only the ad now under 7 asks again.
        Thread.sleep(1500);
        idle();
        assertEvents("AdIsListener.NotifyFailedLoad(1, , 7)");
        ads.deleteAd(7);
    }
}
