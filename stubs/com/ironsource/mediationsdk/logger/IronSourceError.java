// Stand-in for the ad mediation SDK (an ad service, not rebuilt): see README.
package com.ironsource.mediationsdk.logger;

/**
 * Why a load or a show failed.
 */
public class IronSourceError {
	private final int errorCode;
	private final String errorMessage;

	public IronSourceError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		return errorCode + ": " + errorMessage;
	}
}
