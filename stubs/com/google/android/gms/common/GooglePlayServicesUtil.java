/*
 * Stand-in for Google Play services' availability check (com.google.android.gms.common). The
 * analytics stand-in beside it is always there, so it answers SUCCESS.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
