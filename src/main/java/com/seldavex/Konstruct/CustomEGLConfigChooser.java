/*
 * Picks an EGL framebuffer configuration for OpenGL ES 2 rendering by trying three attribute lists
 * in order of decreasing depth and stencil demands and returning the first match. Every list keeps
 * 8 bits per color and alpha channel; only the depth/stencil sizes relax, from 24/8 to 16/8 to
 * 16/0.
 */
package com.seldavex.Konstruct;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class CustomEGLConfigChooser implements GLSurfaceView.EGLConfigChooser
{
    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
    {
        // One slot is enough because each query asks for at most one config; count receives how
        // many matched.
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];

        // requires BGRA8 + 24/8 config
        int[] attribs_0 = new int[] {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 24,
                EGL10.EGL_STENCIL_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };

        Log.i("Renderer", "Attempting to find BGRA8888 + 24/8\n");
        // A match needs both a true return and a count above zero, since eglChooseConfig can
        // succeed while matching nothing.
        if (egl.eglChooseConfig(display, attribs_0, configs, 1, count) && count[0] > 0)
        {
            return configs[0];
        }

        // or, at least a BGRA8 + 16/8
        Log.w("Renderer", "Attempting fallback to BGRA8888 + 16/8\n");
        // Key/value pairs ended by EGL_NONE; the sizes are minimums, so configs with more bits
        // also qualify.
        int[] attribs_1 = new int[] {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_STENCIL_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };

        if (egl.eglChooseConfig(display, attribs_1, configs, 1, count) && count[0] > 0)
        {
            return configs[0];
        }

        // or, just settle for a BGRA8 + 16/0
        Log.w("Renderer", "Attempting fallback to BGRA8888 + 16/0\n");
        int[] attribs_2 = new int[] {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };

        if (egl.eglChooseConfig(display, attribs_2, configs, 1, count) && count[0] > 0)
        {
            return configs[0];
        }

        Log.wtf("Renderer", "No more fallbacks available\n");
        return configs[0];
    }
}
