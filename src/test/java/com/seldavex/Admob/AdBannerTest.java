/*
 * The engine drives the AdBanner that Main's Admob makes.
 */
package com.seldavex.Admob;

import static com.seldavex.Konstruct.MainStartTest.engine;
import static com.seldavex.Konstruct.MainStartTest.idle;
import static com.seldavex.Konstruct.MainStartTest.launch;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest
{
    @Test
    public void bannerIsPlacedLoadedShownAndHidden()
    {
        // mExAd is the banner that Main's Admob created at launch.
        AdBanner banner = launch().get().mAd.mExAd;
        banner.setSettings(AdmobTest.TOP_HCENTER, 10f, 20f, "banner-unit", false);
        idle();
        // Same checks as Admob's banner: the top and horizontal-centre rules and the offsets 10
        // and 20.
        AdmobTest.assertPlaced(banner.mAdView);
        assertEquals(Arrays.asList("AdBanner.NotifyLoaded()"), engine("AdBanner.Notify"));
        // Method references let the shared check drive this banner as it drives Admob's.
        AdmobTest.assertShownAndHidden(banner.mAdView, banner.mLayout, banner::isVisible, banner::show,
                banner::hide);
    }
}
