/*
 * Hosts the native engine in a full-screen OpenGL ES 2 surface and forwards the activity lifecycle
 * to native code. onCreate initializes the input toolkit and the native side and hides the system
 * bars. Only if the device reports ES 2 support does it set up the renderer and then create the
 * ad, billing, system-environment and Facebook helpers over the GL view. Pause and resume suspend
 * and resume native code once the renderer is initialized, back presses go to native code, and
 * activity results go to billing and Facebook.
 */
package com.seldavex.Konstruct;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.seldavex.Accounts.SelectAccActivity;
import com.seldavex.Admob.Admob;
import com.seldavex.Billing.InAppBilling;
import com.seldavex.Sociality.FacebookSoc;
import com.seldavex.SystemEnv.SystemEnv;

import java.io.File;

public class KonstructActivity extends SelectAccActivity
{
    private KonstructView m_glSurfaceView;
    protected KonstructRenderer m_renderer = null;

    /**
     * Read by onCreate after the native Initialize() call: orientation goes to
     * setRequestedOrientation, and width and height go to the renderer.
     */
    protected int m_canvasWidth;
    protected int m_canvasHeight;
    protected int m_screenOrientation;
    /**
     * System UI flags built in onCreate and reapplied by hideMenu whenever the bars reappear.
     */
    protected int m_uiVisibilityFlags;

    /****************************************    << Admob & InAppBilling Init >>   *****************************************/

    public Admob mAd;
    public InAppBilling mIabilling;

    /**********************************************  << Facebook Init >>   *************************************************/

    protected FacebookSoc mSocFB;

    /**********************************************   <<UI SYS OVERRIDE>>   *************************************************/

    /******************************************************************************/
    @Override
    public void onBackPressed() {
        // super is not called, so the back key never finishes the activity by itself; native code
        // decides.
        InputEventBack();
    }

    public Handler msgHandler;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Gives InputToolkit its owner before native Initialize() runs, since every InputToolkit
        // dialog needs that activity.
        InputToolkit.Initialize(this);

        Initialize();

        // Make sure no title bar is visible
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set the desired screen orientation
        setRequestedOrientation(m_screenOrientation);

        // Hide the status and navigation bars for OS versions >= Honeycomb
        final int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        // LAYOUT_STABLE alone below API 19; from 19 on, sticky immersive mode also hides both bars
        // and lays content out beneath them.
        m_uiVisibilityFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if(currentApiVersion >= android.os.Build.VERSION_CODES.KITKAT)
        {
            m_uiVisibilityFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if(currentApiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            getWindow().getDecorView().setSystemUiVisibility(m_uiVisibilityFlags);
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
            {
                @Override
                public void onSystemUiVisibilityChange(int visibility)
                {
                    // FULLSCREEN cleared means the bars are showing, for example after a swipe
                    // from the screen edge.
                    if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        // The system bars became visible again; hide them
                        hideMenu();
                    }
                }
            });
        }

        m_glSurfaceView = new KonstructView(this);

        // Check if the system supports OpenGL ES 2.0.
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in the high 16 bits: 0x20000 is 2.0, so 0x30000
        // passes and 0x10001 (1.1) fails.
        final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

        if(supportsEs2)
        {
            // Request an OpenGL ES 2.0 compatible context.
            m_glSurfaceView.setEGLContextClientVersion(2);

            // The client version and config chooser must be set before setRenderer, as
            // GLSurfaceView requires.
            m_glSurfaceView.setEGLConfigChooser(new CustomEGLConfigChooser());
            AssetManager assetMgr = getAssets();
            String country = getResources().getConfiguration().locale.getCountry();
            File dataDir = getFilesDir();

            m_renderer = new KonstructRenderer(assetMgr, m_canvasWidth, m_canvasHeight, country, dataDir.toString());

            m_glSurfaceView.setRenderer(m_renderer);

            m_glSurfaceView.AttachCore();

            // The GL view becomes the content; initCtrls later stacks an overlay layout on top of
            // it with addContentView.
            setContentView( m_glSurfaceView );

            // Keeps the screen on while this window is visible.
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            /**************************************** << Admob Init >> ***************************************/
            initCtrls();
        }
        else
        {
            // This is where one could create an OpenGL ES 1.x compatible renderer if they wanted to support
            // both ES 1.x and ES 2.x versions.
            Log.wtf("Renderer", "OpenGL ES 2 is unsupported by this device.\n");
        }
    }

    /******************************************************************************/
    protected void onDestroy() {
        super.onDestroy();
        Shutdown();
    }


    protected void onPause()
    {
        Log.w("[INFO]", "KonstructActivity::OnPause Begin...");
        super.onPause();
        // We need to pause the render loop, and also pause the appActivity cycle.
        if(m_renderer != null && m_renderer.IsInitialized())
        {
            // Guarded because m_renderer stays null on devices without ES 2 and may not be
            // initialized yet on an early pause; Suspend runs before the GL view pauses its render
            // thread.
            Suspend();
        }
        m_glSurfaceView.onPause();
        Log.w("[INFO]", "KonstructActivity::OnPause End...");
    }

    /******************************************************************************/
    protected void onResume()
    {
        super.onResume();
        if(m_renderer != null && m_renderer.IsInitialized())
        {
            // Native Resume runs before the GL view restarts rendering, the reverse of the order
            // in onPause.
            Resume();
        }

        m_glSurfaceView.onResume();

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // The bars may have reappeared while paused, so the flags are reapplied.
            hideMenu();
        }
    }

    /******************************************************************************/
    public void onStart()
    {
        super.onStart();
    }

    /******************************************************************************/
    public void onStop()
    {
        super.onStop();
    }

    /********************************************************************************/
    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*For IAB*/
        mIabilling.handleActivityResult( requestCode, resultCode, data );
        /*For FB*/
        mSocFB.handleActivityResult(requestCode, resultCode, data);
        // Billing and Facebook both see every result, regardless of requestCode, before the base
        // class does.
        super.onActivityResult( requestCode, resultCode, data );
    }

    /********************************************************************************/
    protected void initCtrls() {

        // Construct a new RelativeLayout
        // We construct a new layout to add the AdsView above the game activity.
        RelativeLayout ly = new RelativeLayout(this);
        // A full-screen RelativeLayout added over the GL view; Admob receives it as its container.
        addContentView( ly, new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ) );

        /* for Admob*/
        mAd = new Admob( ly, this );

        /*for In-App Biling*/
        mIabilling = new InAppBilling( this );
        new SystemEnv( this, this.getApplicationContext() );

        // Notice , for Facebook
        mSocFB     = new FacebookSoc();
        mSocFB.Initialize( this );
    }

    public native void InputEventBack();

    private void hideMenu()
    {
        // A 1 ms animator is used only for its end callback, which reapplies the flags on a later
        // frame instead of inside the visibility callback that detected the change.
        ValueAnimator hideAnim = ValueAnimator.ofInt(1, 2);
        hideAnim.setDuration(1);
        hideAnim.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                    getWindow().getDecorView().setSystemUiVisibility(m_uiVisibilityFlags);
            }
        });
        hideAnim.start();
    }

    /******************************************************************************/
    static
    {
        // Loaded once when the class is initialised, before any native method here can be called;
        // fmod is loaded ahead of jni_core.
        System.loadLibrary( "fmod" );
        System.loadLibrary( "jni_core" );
    }

    /***** Native jni *****/
    public native void Initialize();
    // Called from onDestroy.
    public native void Shutdown();

    // Called from onResume and onPause.
    public native void Resume();
    public native void Suspend();
}
