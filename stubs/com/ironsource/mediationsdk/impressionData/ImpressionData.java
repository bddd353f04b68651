// Stand-in for the ad mediation SDK (an ad service, not rebuilt): see README.
package com.ironsource.mediationsdk.impressionData;

/**
 * One shown ad: where it came from and what it earned.
 */
public class ImpressionData {
	private final String adUnit;
	private final String placement;
	private final String auctionId;
	private final Double revenue;

	public ImpressionData(String adUnit, String placement, String auctionId, Double revenue) {
		this.adUnit = adUnit;
		this.placement = placement;
		this.auctionId = auctionId;
		this.revenue = revenue;
	}

	public String getAdNetwork() {
		// Always ironSource here; the SDK names the serving network.
		return "ironSource";
	}

	public String getAdUnit() {
		return adUnit;
	}

	public String getInstanceName() {
		return "Test Ads";
	}

	public String getInstanceId() {
		return "0";
	}

	public String getAuctionId() {
		return auctionId;
	}

	public String getPlacement() {
		return placement;
	}

	public Double getRevenue() {
		return revenue;
	}
}
