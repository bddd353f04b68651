// Stand-in for the ad mediation SDK (an ad service, not rebuilt): see README.
package com.ironsource.mediationsdk.adunit.adapter.utility;

/**
 * What the SDK tells of the ad that a callback is about: its ad unit.
 */
public class AdInfo {
	private final String adUnit;

	public AdInfo(String adUnit) {
		this.adUnit = adUnit;
	}

	@Override
	public String toString() {
		return "AdInfo{" + adUnit + "}";
	}
}
