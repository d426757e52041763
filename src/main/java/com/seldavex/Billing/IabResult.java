/*
 * Holds a billing response code with a message; callers test it through isSuccess, which holds
 * only for code zero.
 */
package com.seldavex.Billing;

public class IabResult
{
	int		mResponse;
	String	mMessage;
	int		mErrCode;
	
	public IabResult( int r, String msg ) {
		// For (6, "Not found") the message becomes "Not found Result_String: " plus the
		// description of 6.
		msg += " Result_String: ";
		msg += IabEnums.getResponseDesc(r);
		Init(r, msg); 
	}
	
	private void Init( int r, String msg ) {
		mResponse = r;
		mMessage = msg; 
		if( msg == null || msg.trim().length() == 0 )
			mMessage = IabEnums.getResponseDesc(r);
	}
	
	public int getResponse() { return mResponse; }
	public String getMessage() { return mMessage; }
	public boolean isSuccess() { 
		return mResponse == 0; 	
	}
	
	public boolean isFailure() {
		return !isSuccess();
	}
	
	public String toString() {
		return "IabResult: " + getMessage();
	}
	
	public static String getResponseDesc(int iResult)
	{
		return IabEnums.getResponseDesc(iResult);
	}
}
