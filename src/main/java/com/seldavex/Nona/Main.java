/*
 * Configures the app's activity on top of KonstructActivity. It sets the canvas size and
 * orientation, runs the base onCreate, and then points InputToolkit's static fields at this app's
 * dialog layouts and view ids.
 */
package com.seldavex.Nona;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.seldavex.Konstruct.InputToolkit;
import com.seldavex.Konstruct.KonstructActivity;

public class Main extends KonstructActivity
{
	@Override
	public void onCreate                                                                               ( 
		Bundle           savedInstanceState                                                          )
	{
		// Assigned before super.onCreate, so the base onCreate already sees a 1280x720 canvas and
		// a landscape orientation that follows the sensor.
		m_canvasWidth      = 1280                                                                      ;
		m_canvasHeight     = 720                                                                       ;

		m_screenOrientation         = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ;
		 
		super.onCreate                                                                                 (
			savedInstanceState                                                                         ) ;

		// These static ids are set only after super.onCreate returns; they map InputToolkit's
		// fields to this app's generated R resources.
		InputToolkit.idMinimalDialog = R.layout.dialog_input_minimal                                   ;
		InputToolkit.idStandardDialog= R.layout.dialog_input_standard                                  ;
		InputToolkit.idEditText      = R.id    .et_Text                                                ;
		InputToolkit.idLabel         = R.id    .et_TextView                                            ;
		InputToolkit.idOK            = R.id    .btn_OK                                                 ;
                                      
	}
}
