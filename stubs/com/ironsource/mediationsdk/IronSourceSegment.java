// Stand-in for the ad mediation SDK (an ad service, not rebuilt): see README.
package com.ironsource.mediationsdk;

/**
 * The segment of players that the user belongs to.
 */
public class IronSourceSegment {
	private String segmentName;

	public void setSegmentName(String segmentName) {
		this.segmentName = segmentName;
	}

	@Override
	public String toString() {
		return "IronSourceSegment{" + segmentName + "}";
	}
}
