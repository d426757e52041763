/*
 * The system environment that Main builds at its start.
 */
package com.seldavex.SystemEnv;

import static com.seldavex.Konstruct.MainStartTest.engine;
import static com.seldavex.Konstruct.MainStartTest.launch;
import static org.junit.Assert.assertEquals;

import com.seldavex.Nona.Main;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Launches Main under Robolectric and checks the engine's SystemEnv calls, in order: Init, the
 * cache and files directories, then SetInfo with 1 and 1.0.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemEnvTest
{
    @Test
    public void sendsTheDirectoriesAndTheManifestVersion()
    {
        Main main = launch().get();
        // Paths come from the launched app's own context, so they match wherever Robolectric puts
        // them; any extra, missing or reordered call fails the list comparison.
        assertEquals(Arrays.asList("SystemEnv.Init()",
                "SystemEnv.SetCacheDir(" + main.getApplicationContext().getCacheDir().getPath() + ")",
                "SystemEnv.SetFilesDir(" + main.getApplicationContext().getFilesDir().getPath() + ")",
                "SystemEnv.SetInfo(1 1.0)"), engine("SystemEnv."));
    }
}
