// Stand-in for the advertising-id device service of Google Play services: see README.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * The device's advertising id, read from the secure setting "advertising_id". A device without
 * that setting has no Play services.
 */
public class AdvertisingIdClient {
	/** The setting that holds the device's advertising id. */
	public static final String SETTING = "advertising_id";

	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		// Works on the main thread, where the real call throws IllegalStateException.
		String id = Settings.Secure.getString(context.getContentResolver(), SETTING);
		if (id == null) {
			throw new GooglePlayServicesNotAvailableException(1);
		}
		return new Info(id);
	}

	public static final class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
