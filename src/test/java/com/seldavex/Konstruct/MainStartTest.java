/*
 * The start: does the host's part (the billing service, OpenGL ES 2, the GL thread) around Main
 * and checks what the engine stand-in logs. The other tests launch Main through launch().
 */
package com.seldavex.Konstruct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingStore;
import com.seldavex.Nona.Main;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest
{
    /** The product that the start's store sells. */
    public static final String GEMS_SKU = "gems_100";
    public static final String GEMS_DETAILS =
            "{\"productId\":\"gems_100\",\"type\":\"inapp\",\"price\":\"$0.99\",\"title\":\"100 gems\"}";

    /** Launches Main with the unpaid store serving Google Play's billing. */
    public static ActivityController<Main> launch()
    {
        return launch(new InAppBillingStore(GEMS_DETAILS));
    }

    /**
     * Does the host's part and launches Main through create, start and resume: billing is bound
     * to the given service (none when null) and the device reports OpenGL ES 2.
     */
    public static ActivityController<Main> launch(IBinder billing)
    {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        if (billing != null)
        {
            Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            bind.setPackage("com.android.vending");
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName("com.android.vending", "InAppBillingService"), billing);
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            @Override public void onActivityPreCreated(Activity activity, Bundle state)
            {
                ConfigurationInfo info = new ConfigurationInfo();
                info.reqGlEsVersion = 0x20000;
                shadowOf(activity.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(info);
            }
            @Override public void onActivityCreated(Activity activity, Bundle state) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).create().start().resume();
        idle();
        return controller;
    }

    /** Runs what was posted to the main looper. */
    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the engine stand-in logged so far, a line a call. */
    public static List<String> engine()
    {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("jni_core"))
            lines.add(item.msg);
        return lines;
    }

    /** The engine's lines that start with prefix. */
    public static List<String> engine(String prefix)
    {
        List<String> lines = new ArrayList<String>();
        for (String line : engine())
            if (line.startsWith(prefix))
                lines.add(line);
        return lines;
    }

    /** A GL10 for the renderer's callbacks: the host's GL context, which answers nothing. */
    public static GL10 gl()
    {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> null);
    }

    @Test
    public void startsTheEngineAndItsServices()
    {
        Main main = launch().get();
        KonstructRenderer renderer = main.m_renderer;
        renderer.onSurfaceCreated(gl(), null);
        renderer.onSurfaceChanged(gl(), 1280, 720);
        for (int i = 0; i < 3; i++)
            renderer.onDrawFrame(gl());
        idle();

        String files = main.getFilesDir().getPath();
        String country = main.getResources().getConfiguration().locale.getCountry();
        List<String> lines = engine();
        for (String expected : new String[] { "KonstructActivity.Initialize()", "KonstructView.AttachCore()",
                "KonstructRenderer.Initialize(assets, 1280, 720, " + country + ", " + files + ")",
                "KonstructRenderer.Resize(1280, 720)", "SystemEnv.SetInfo(1 1.0)", "Admob.Init()",
                "AdBanner.Init()", "AdInterstitialAw.Init()", "FacebookSoc.initJNI()" })
            assertTrue(expected, lines.contains(expected));
        assertEquals(3, engine("KonstructRenderer.Update(").size());
        assertEquals(1, engine("InAppBilling.onSetupFinished(0, ").size());
        assertEquals(1, engine("SelectAccActivity.Init(" + files + ", ").size());
    }
}
