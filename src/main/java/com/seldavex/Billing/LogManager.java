/*
 * Thin wrapper over android.util.Log that sends every debug, error or warning message under the
 * tag set by setTag.
 */
package com.seldavex.Billing;

import android.util.Log;

public class LogManager 
{
	public String strTag;
	
	public void setTag( String tag ) { strTag = tag; }
	public void logDebug( String msg ) { Log.d( strTag, msg ); }
	public void logError( String msg ) { Log.e( strTag, msg ); }
	public void logWarn(  String msg ) { Log.w( strTag, msg ); }
}
