/*
 * Drives a native engine from GLSurfaceView's renderer callbacks; each callback forwards to a
 * native method, and the Java side only holds startup values and a flag. The constructor stores
 * the asset manager, canvas size, country code and data directory. The first onSurfaceCreated
 * hands these to Initialize, and it switches on safe mode when the device name matches a listed
 * entry. Later onSurfaceCreated calls, which come when the GL context is rebuilt, call Invalidate
 * instead. onSurfaceChanged maps to Resize and onDrawFrame maps to Update, and since GLSurfaceView
 * calls onSurfaceCreated before both, Initialize runs before any Resize or Update.
 */
package com.seldavex.Konstruct;

import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class KonstructRenderer implements GLSurfaceView.Renderer
{
	// Constructor
	public KonstructRenderer                                                                           (
		AssetManager     _assetManager                                                                ,
		int              _canvasWidth                                                                 , 
		int              _canvasHeight                                                                ,
		String           _countryCode                                                                 ,
		String           _internalDataDir                                                             ) 
	{
		// The values are only stored here and reach the native side on the first onSurfaceCreated,
		// so the renderer can be built before a GL context exists.
		m_assetManager    = _assetManager                                                              ;
		m_canvasWidth     = _canvasWidth                                                               ;
		m_canvasHeight    = _canvasHeight                                                              ;
		m_countryCode     = _countryCode                                                               ;
		m_internalDataDir = _internalDataDir                                                           ;
    }

	@Override
	public void onSurfaceCreated                                                                       (
		GL10             _gl                                                                           ,
		EGLConfig        _config                                                                     ) 
	{
		// Both glGetString results are discarded; the queries run against the new context but
		// nothing here keeps or checks what they return.
		_gl.glGetString                                                                                (
			GL10.GL_RENDERER                                                                           ) ;

		_gl.glGetString                                                                                (
			GL10.GL_EXTENSIONS                                                                         ) ;

		// m_initialized separates the first surface creation from later ones; it is set only after
		// Initialize and the safe-mode check return, so if Initialize throws, the next creation
		// runs it again.
		if ( !m_initialized )                                                                          
		{
			Initialize                                                                                 (
				m_assetManager                                                                         ,
				m_canvasWidth                                                                          , 
				m_canvasHeight                                                                         ,
				m_countryCode                                                                          ,
				m_internalDataDir                                                                      ) ;
            
			// Check devices that require safe mode.                                                   
			String[] safeModeDevices = { "samsung gt-i9000" } ;
			String   devName                                                                           =
			getDeviceName                                                                              ( ) ;
			Log.i                                                                                      (
				"Device"                                                                               ,
				devName  + "\n"                                                                        ) ;
            
			// Matching uses indexOf on the lowercased name from getDeviceName, so an entry matches
			// anywhere inside the name and must itself be lowercase to match at all.
			for ( int i = 0; i < safeModeDevices.length; ++i )                                         
			{
				if ( devName.indexOf( safeModeDevices[ i ] ) >= 0 )                                    
				{
					// The first match enables safe mode and stops the scan; EnableSafeMode comes
					// after Initialize, so the native side has already received its startup
					// values.
					EnableSafeMode                                                                     ( ) ;
					break                                                                              ;
				}
			}
            
			m_initialized = true                                                                       ;
			// Returning here keeps Invalidate for re-creations only, that is, for when
			// onSurfaceCreated runs again after the GL context was lost and the surface rebuilt.
			return                                                                                     ;
		}

		Log.i                                                                                          (
			"Renderer"                                                                                 ,
			"Surface re-created.\n"                                                                    ) ;
		// On re-creation Invalidate is the only native call; Initialize and the safe-mode check
		// are not repeated.
		Invalidate                                                                                     ( ) ;
	}

	@Override
	public void onSurfaceChanged                                                                       (
		GL10             glUnused                                                                      ,
		int              _width                                                                        ,
		int              _height                                                                     ) 
    {
		// Passes the actual surface size in pixels, which can differ from the canvas size given to
		// Initialize; GLSurfaceView calls this after creation and on every size change, for
		// example after a rotation.
		Resize( _width  , _height ) ;
    }

	@Override
	public void onDrawFrame                                                                            (
		GL10             glUnused                                                                    ) 
	{
		// Called for every frame GLSurfaceView renders; the Java side adds nothing, so per-frame
		// work is whatever the native Update does.
		Update                                                                                         ( ) ;
	}

	/**
	 * Reads the flag set at the end of the first onSurfaceCreated; it stays false until Initialize
	 * and the safe-mode check have both returned.
	 */
	public boolean IsInitialized                                                                       ( )
	{
		return m_initialized                                                                           ;
	}

	// SafeMode
	public  native void   EnableSafeMode                                                               ( ) ;

	/**
	 * Receives the values captured by the constructor; it runs on the first surface creation and
	 * runs again only if an earlier call threw before the flag was set.
	 */
	public  native void   Initialize                                                                   (
		AssetManager     _assetManager                                                                 ,
		int              _canvasWidth                                                                  ,
		int              _canvasHeight                                                                 ,
		String           _countryCode                                                                  ,
		String           _internalDataDir                                                            ) ;
	public  native void Resize                                                                         (
		int              _width                                                                        ,
		int              _height                                                                     ) ;
	public  native void Invalidate                                                                     ( ) ;
	public  native void Update                                                                         ( ) ;

	// Members
	protected boolean       m_initialized    =                                                 false ;
	protected AssetManager  m_assetManager                                                             ;
	/**
	 * Canvas size as given to the constructor; it goes to Initialize unchanged and is separate
	 * from the surface size later passed to Resize.
	 */
	protected int           m_canvasWidth                                                              ;
	protected int           m_canvasHeight                                                             ;
	protected String        m_countryCode                                                              ;
	protected String        m_internalDataDir                                                          ;

	/**
	 * Builds a lowercase device name from Build.MANUFACTURER and Build.MODEL and leaves out the
	 * manufacturer when the model already starts with it. For example, manufacturer "Acme" with
	 * model "Acme X1" gives "acme x1", and with model "X1" gives "acme x1" too. The prefix test is
	 * case-sensitive, so model "ACME X1" with manufacturer "Acme" gives "acme acme x1".
	 */
	public  String getDeviceName                                                                       ( ) 
	{
		String manufacturer = Build.MANUFACTURER                                                       ;
		String model        = Build.MODEL                                                              ;
		if( model.startsWith( manufacturer ) ) 
		{
			return model.toLowerCase                                                                   ( ) ;
		}
		else 
		{
			return ( manufacturer + " " + model ).toLowerCase                                          ( ) ;
		}
	}
}
