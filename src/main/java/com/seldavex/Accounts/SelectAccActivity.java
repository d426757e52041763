/*
 * Links native code to the provider login activities. onCreate loads jni_core and passes the app's
 * files path and the device ANDROID_ID to the native Init. Fetch takes an AccountType code and
 * uses the handler to launch GoogleActivity or FacebookActivity for a result, with the
 * ActivityType value as the request code. onActivityResult maps that request code back to an
 * AccountType and forwards the outcome in the bundle to the native OnResult, OnError or OnCancel.
 */
package com.seldavex.Accounts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class SelectAccActivity extends BasicActivity
{
	String mFBAppID;
	String mFBAppName;
	Handler mhandler;
	/**
	 * The most recently created instance; FetchAccImp launches activities through it.
	 */
	protected static SelectAccActivity msThis;
	public native void SimulateClicked(int id);
	/**
	 * Maps the request code's ActivityType to the matching AccountType; None becomes
	 * EM_AccType_None.
	 */
	protected AccountType MapAccType(ActivityType actType)
	{
		AccountType type;
		switch(actType)
		{
			case EM_ActType_Google: type = AccountType.EM_AccType_Google; break;
			case EM_ActType_Facebook: type = AccountType.EM_AccType_Facebook; break;
			case EM_ActType_Apple: type = AccountType.EM_AccType_Apple; break;
			default: type = AccountType.EM_AccType_None;
		}
		
		return type;
	}

    /**
     * Called when the activity is first created.
     */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		// Set first, so that StartAct and Fetch have an instance and a Handler bound to the main
		// thread's looper.
		msThis = this;
		mhandler = new Handler();
		Log.w("AccountLogin", "AccActivity CreateAccActivity Created... " + getApplicationContext().getPackageName());

		super.onCreate(savedInstanceState);

		//
		// Load the native library and initialize Facebook SDK
		//
		System.loadLibrary("jni_core");
		FacebookSdk.sdkInitialize(getApplicationContext());

        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String strDir = getFilesDir().getPath();
		Init(strDir, id);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes are ActivityType values equal to their ordinals, so ac[requestCode]
		// recovers the type. For example, code 2 gives EM_ActType_Facebook and then an AccountType
		// value of 2 for native code.
		ActivityType [] ac = ActivityType.values();
		try
		{
			AccountType accType = MapAccType(ac[requestCode]);
			// A login screen left with back answers no data: the user aborted.
			if(data == null)
			{
				OnCancel(accType.value());
				return;
			}
			Bundle bundleData = data.getExtras();
			int ret = bundleData.getInt("Result");
			// "Result" is used as an index into SelResultCode: 0 is success, 1 is failure, 2 is
			// abort.
			SelResultCode act = SelResultCode.values()[ret];
			if(act == SelResultCode.EM_SA_SUCCESS)
			{
				String account = bundleData.getString("Account");
				String authToken = bundleData.getString("AuthToken");
				OnResult(account, authToken, accType.value());
			}
			else if(act == SelResultCode.EM_SA_FAILED)
			{
				String error = bundleData.getString("Error");
				OnError(accType.value(), error);
				Log.w("AccountLogin", "onActivityResult Error:" + error);
			}
			else if(act == SelResultCode.EM_SA_USERABORT)
			{
				OnCancel(accType.value());
			}
		}
		catch (Exception e)
		{
			// Any exception is only logged, and native code then gets no callback for this
			// request.
			Log.w("AccountLogin", e.getStackTrace().toString());
		}
	}

	protected native void Init(String libFullPath, String id);
	protected native void OnResult(String account, String authToken, int type);
	protected native void OnError(int type, String error);
	protected native void OnCancel(int type);

	/**
	 * Keeps the Facebook app id and name for FetchAccImp to hand to FacebookActivity, and sets
	 * them on the SDK. An empty id skips activateApp.
	 */
	public void SetFBAppInfo(String applicationID, String applicationName)
	{
		mFBAppID = applicationID;
		mFBAppName = applicationName;
		FacebookSdk.setApplicationId(applicationID);
		FacebookSdk.setApplicationName(applicationName);
		if(applicationID.length() > 0)
		{
			Log.w("AppEventsLogger", "AppEventsLogger.activateApp");
			AppEventsLogger.activateApp(this);
		}
	}

	/**
	 * Posting to mhandler runs startActivityForResult on the main thread, whatever thread called
	 * StartAct. The name is resolved inside this package.
	 */
	public void StartAct(final ActivityType actType, final String className)
	{
		Log.w("AccountLogin", "Start Activity - " + className);
		mhandler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				String strClsNamePrex = "com.seldavex.Accounts.";
				Intent intent = new Intent();
				intent.setClassName(getApplicationContext(), strClsNamePrex + className);
				// This ActivityType value is the request code that onActivityResult decodes.
				startActivityForResult(intent, actType.value());
			}						
		});
	}
	
	/**
	 * Same launch as the overload above, but it takes a Class instead of a name.
	 */
	public void StartAct(final ActivityType actType, final Class<?> cls)
	{		
		mhandler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), cls);
				startActivityForResult(intent, actType.value());
			}						
		});
	}
	
	/**
	 * type is an AccountType value. Google and Facebook launch their activity; every other type
	 * only logs. For example, 2 selects FacebookActivity after copying the app info from
	 * SetFBAppInfo.
	 */
	protected void FetchAccImp(int type)
	{
		String clsName = "";
		ActivityType actType = ActivityType.EM_ActType_None;
		switch(AccountType.values()[type])
		{
			case EM_AccType_Google: actType = ActivityType.EM_ActType_Google; clsName = "GoogleActivity"; break;
			case EM_AccType_Facebook: actType = ActivityType.EM_ActType_Facebook; clsName = "FacebookActivity";
			// Stored before the launch is posted, so FacebookActivity's static config is set when
			// it starts.
			FacebookActivity.setConfig(mFBAppID, mFBAppName);
			break;
			default:
		}
		if(actType == ActivityType.EM_ActType_None)
		{
			Log.w("AccountLogin", "Type isn't supported");
		}
		else
		{
			msThis.StartAct(actType, clsName);
		}
	}

	/**
	 * Any thread may call this; FetchAccImp runs on the handler, and StartAct posts the launch
	 * again.
	 */
	public void Fetch(final int type)
	{
		mhandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				FetchAccImp(type);
			}
		});
	}
	/**
	 * True only once the SDK is initialized with a non-empty app id; this guards the
	 * AppEventsLogger calls in onResume and onPause.
	 */
	protected boolean checkFBInfo()
	{
		return FacebookSdk.isInitialized() && FacebookSdk.getApplicationId() != null &&
				FacebookSdk.getApplicationId().length() > 0;
	}
	@Override
	protected void onResume()
	{
		if(checkFBInfo())
		{
			Log.w("AppEventsLogger", "AppEventsLogger.activateApp");
			AppEventsLogger.activateApp(this);
		}
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		if(checkFBInfo())
		{
			Log.w("AppEventsLogger", "AppEventsLogger.deactivateApp");
			AppEventsLogger.deactivateApp(this);
		}
		super.onPause();
	}
	/**
	 * Request codes whose values equal their ordinals and match AccountType one to one, which
	 * MapAccType and onActivityResult rely on.
	 */
	enum ActivityType
	{
		EM_ActType_None(0),
		EM_ActType_Google(1),
		EM_ActType_Facebook(2),
		EM_ActType_Apple(3);

		private int value;

		private ActivityType(int value)
		{
			this.value = value;
		}

		public int value()
		{
			return value;
		}

	}
}
