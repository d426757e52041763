/*
 * Texts for the response codes of Google Play's in-app billing service, version 3.
 */
package com.seldavex.Billing;

public class IabEnums
{
	static final String[]	RESPONSE_DESC	= {
		"OK",					// 0
		"User Canceled",		// 1
		"Service Unavailable",	// 2
		"Billing Unavailable",	// 3
		"Item Unavailable",		// 4
		"Developer Error",		// 5
		"Error",				// 6
		"Item Already Owned",	// 7
		"Item Not Owned"		// 8
	};
	
	public static String getResponseDesc( int code )
	{
		if( code < 0 || code >= RESPONSE_DESC.length )
			return "Unknown Response Code: " + code;
		return RESPONSE_DESC[code];
	}
}
