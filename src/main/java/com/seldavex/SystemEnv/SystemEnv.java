/*
 * Collects app environment data and hands it to native code. The constructor calls Init, then
 * passes the cache and files directory paths, then the app's version as a CInformation object. All
 * of these native calls happen in that order inside the constructor, so everything has been
 * reported once construction returns.
 */
package com.seldavex.SystemEnv;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class SystemEnv
{
    // Native functions
    protected native void Init            ();
    protected native void SetInfo         (CInformation pInfo);
    protected native void SetCacheDir     (String cacheDir   );
    protected native void SetFilesDir     (String filesDir   );

    //---------------------------------
    // Constructor
    //---------------------------------
    public SystemEnv(Activity act, Context context)
    {
        Init();

        //---------------------
        // Application Version
        //---------------------
        mInfo = new CInformation();
        // context must be non-null because its directories are read unconditionally, unlike act,
        // which is checked.
        SetCacheDir(context.getCacheDir().getPath());
        SetFilesDir(context.getFilesDir().getPath());

        String packageName;
        PackageInfo pInfo = null; 
        // When act is null, or the lookup below fails, mInfo keeps its defaults, so SetInfo
        // receives versionCode 0 and versionName null.
        if(act!=null) 
        {
            packageName = act.getPackageName();
            Log.w("mylog", "Version packageName = " + packageName);
            try {
                // Flags 0 asks for the basic PackageInfo, which already holds versionName and
                // versionCode.
                pInfo = act.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) 
            {
                e.printStackTrace();
            }
            if (pInfo != null) 
            {
                mInfo.versionName = pInfo.versionName;
                mInfo.versionCode = pInfo.versionCode;
            }
        }
        Log.w("mylog", "Version mInfo.versionName = " + mInfo.versionName);
        SetInfo(mInfo);
    }
   
    //--------------------
    // Application Info
    //--------------------
    public  class CInformation 
    {
        /**
         * The fields are package-private with no setters, and SystemEnv fills them directly before
         * passing the object to SetInfo.
         */
        int     versionCode;
        String  versionName;
    }  
    
    CInformation   mInfo;
    String         packageName;
}
