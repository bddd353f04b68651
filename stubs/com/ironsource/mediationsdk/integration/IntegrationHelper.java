// Stand-in for the ad mediation SDK (an ad service, not rebuilt): see README.
package com.ironsource.mediationsdk.integration;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Checks that the app is set up for the SDK, and logs what it finds.
 */
public class IntegrationHelper {
	private static final String TAG = "IntegrationHelper";
	private static final String[] PERMISSIONS = { Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE };

	/**
	 * Checks only two permissions; the SDK's also verifies adapters.
	 */
	public static void validateIntegration(Activity activity) {
		Log.i(TAG, "Verifying integration of " + activity.getPackageName());
		PackageManager packageManager = activity.getPackageManager();
		for (String permission : PERMISSIONS) {
			boolean granted = packageManager.checkPermission(permission, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
			Log.i(TAG, permission + (granted ? " - VERIFIED" : " - MISSING"));
		}
	}
}
