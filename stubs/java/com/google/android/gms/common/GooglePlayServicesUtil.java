/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: Play services count as available when
 * the package com.google.android.gms is installed; the error dialog offers its store page.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class GooglePlayServicesUtil
{
    private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    public static int isGooglePlayServicesAvailable(Context context)
    {
        try
        {
            // Only checks that the package is installed, unlike Play services, which also reports
            // an outdated or disabled install with its own codes.
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public static boolean isUserRecoverableError(int errorCode)
    {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /** A dialog whose button opens the store page of Play services for result under requestCode. */
    public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode)
    {
        // Builds a dialog for any code, even SUCCESS, where Play services returns null.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services is not available (" + errorCode + ").")
                .setPositiveButton("Get Google Play services", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICES_PACKAGE));
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .create();
    }
}
