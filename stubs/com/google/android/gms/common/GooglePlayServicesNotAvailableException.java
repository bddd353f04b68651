// Stand-in for a Google Play services device service: see README.
package com.google.android.gms.common;

/**
 * Play services cannot be used on this device.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Google Play services is not available (" + errorCode + ")");
		this.errorCode = errorCode;
	}
}
