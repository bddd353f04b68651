// Stand-in for the ad mediation SDK (an ad service, not rebuilt): see README.
package com.ironsource.adapters.supersonicads;

import android.util.Log;

/**
 * The adapter's settings.
 */
public class SupersonicConfig {
	private static final SupersonicConfig config = new SupersonicConfig();

	private boolean clientSideCallbacks;

	public static SupersonicConfig getConfigObj() {
		return config;
	}

	public void setClientSideCallbacks(boolean enabled) {
		clientSideCallbacks = enabled;
		Log.i("IronSource", "client-side callbacks: " + enabled);
	}
}
