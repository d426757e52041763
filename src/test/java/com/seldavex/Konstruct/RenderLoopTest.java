/*
 * The host calls Main's renderer and the config chooser of its GL view.
 */
package com.seldavex.Konstruct;

import static com.seldavex.Konstruct.MainStartTest.engine;
import static com.seldavex.Konstruct.MainStartTest.gl;
import static com.seldavex.Konstruct.MainStartTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.seldavex.Nona.Main;

import java.lang.invoke.LambdaMetafactory;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class RenderLoopTest
{
    @Test
    public void initializesOnceThenInvalidatesResizesAndUpdates()
    {
        // m_renderer is Main's own renderer, so its callbacks reach the engine as the GL thread's
        // would.
        KonstructRenderer renderer = launch().get().m_renderer;
        renderer.onSurfaceCreated(gl(), null);
        // A second surface creation, as after losing the GL context, must not initialise again.
        renderer.onSurfaceCreated(gl(), null);
        renderer.onSurfaceChanged(gl(), 800, 480);
        renderer.onDrawFrame(gl());
        renderer.onDrawFrame(gl());

        // renderLines(1) drops the first renderer line, the Initialize, so the list starts with
        // the Invalidate of the second creation.
        assertEquals(Arrays.asList("KonstructRenderer.Invalidate()", "KonstructRenderer.Resize(800, 480)",
                "KonstructRenderer.Update()", "KonstructRenderer.Update()"), renderLines(1));
        // Two creations, but only one Initialize.
        assertEquals(1, engine("KonstructRenderer.Initialize(").size());
        // A default device gets no safe mode.
        assertEquals(0, engine("KonstructRenderer.EnableSafeMode").size());
    }

    @Test
    public void enablesSafeModeAfterInitializeOnSamsungGtI9000()
    {
        // Manufacturer and model are set before launch, so they are in place from Main's start on.
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("GT-I9000");
        KonstructRenderer renderer = launch().get().m_renderer;
        renderer.onSurfaceCreated(gl(), null);
        renderer.onSurfaceCreated(gl(), null);

        assertEquals(1, engine("KonstructRenderer.Initialize(").size());
        // Safe mode is switched on right after Initialize and before the second creation's
        // Invalidate.
        assertEquals(Arrays.asList("KonstructRenderer.EnableSafeMode()", "KonstructRenderer.Invalidate()"),
                renderLines(1));
    }

    @Test
    public void choosesTheFirstListTheDisplayMatches() throws Throwable
    {
        ViewGroup content = launch().get().findViewById(android.R.id.content);
        // GLSurfaceView keeps its config chooser in a private field, read here by reflection off
        // the content's GL view.
        Field field = GLSurfaceView.class.getDeclaredField("mEGLConfigChooser");
        field.setAccessible(true);
        GLSurfaceView.EGLConfigChooser chooser =
                (GLSurfaceView.EGLConfigChooser) field.get(content.getChildAt(0));

        // Each pass builds an EGL10 that answers only one list, so the chooser has to reach 24/8,
        // 16/8 and 16/0 in turn to get a config.
        for (int[] depthStencil : new int[][] { { 24, 8 }, { 16, 8 }, { 16, 0 } })
        {
            // A new anonymous config per pass; assertSame checks identity, so the chooser must
            // return the very object EGL gave it.
            EGLConfig config = new EGLConfig() {};
            assertSame(depthStencil[0] + "/" + depthStencil[1], config,
                    chooser.chooseConfig(egl(depthStencil, config), null));
        }
    }

    /** The renderer's lines from the given one on. */
    private static List<String> renderLines(int from)
    {
        List<String> lines = engine("KonstructRenderer.");
        // subList is a view over the filtered list, from index from to the end.
        return lines.subList(from, lines.size());
    }

    /**
     * An EGL10 that matches, with config, only the RGBA8 ES 2 list of these depth and stencil
     * sizes. A Proxy would initialise EGL10, whose constants need native EGL: hence the lambda.
     */
    private static EGL10 egl(int[] depthStencil, EGLConfig config) throws Throwable
    {
        // Arrays.equals needs the same keys, values, order and closing EGL_NONE, so any change to
        // the chooser's list makes it miss.
        int[] wanted = { EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, depthStencil[0], EGL10.EGL_STENCIL_SIZE,
                depthStencil[1], EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE };
        // A match reports count 1 with config in slot 0; anything else reports count 0 and null,
        // and the call always returns true.
        Choose choose = (display, attribs, configs, size, count) -> {
            count[0] = Arrays.equals(attribs, wanted) ? 1 : 0;
            configs[0] = count[0] == 1 ? config : null;
            return true;
        };
        // LambdaMetafactory builds an EGL10 whose only method with a body is eglChooseConfig,
        // forwarding to choose; any other EGL10 method left unimplemented throws if called.
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        MethodType type = MethodType.methodType(boolean.class, EGLDisplay.class, int[].class,
                EGLConfig[].class, int.class, int[].class);
        // The factory type takes a Choose and returns EGL10; invoke(choose) binds this lambda into
        // the new instance.
        return (EGL10) LambdaMetafactory.metafactory(lookup, "eglChooseConfig",
                MethodType.methodType(EGL10.class, Choose.class), type,
                lookup.findVirtual(Choose.class, "eglChooseConfig", type), type).getTarget().invoke(choose);
    }

    /**
     * Choose has the same parameters and result as EGL10.eglChooseConfig, so its method handle
     * fits the generated method.
     */
    interface Choose
    {
        boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size,
                int[] count);
    }
}
