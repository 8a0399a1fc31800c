// Stand-in for Google Play services' GooglePlayServicesUtil: Play services are there except on Amazon devices.
package com.google.android.gms.common;

import android.content.Context;
import android.os.Build;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) ? ConnectionResult.SERVICE_INVALID : ConnectionResult.SUCCESS;
    }
}
