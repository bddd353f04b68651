// Stand-in for the ad mediation SDK (an ad service, not rebuilt): see README.
package com.ironsource.mediationsdk.model;

/**
 * A named place in the game where rewarded videos show, and the reward that it gives.
 */
public class Placement {
	private final String name;
	private final String rewardName;
	private final int rewardAmount;

	public Placement(String name, String rewardName, int rewardAmount) {
		this.name = name;
		this.rewardName = rewardName;
		this.rewardAmount = rewardAmount;
	}

	public String getPlacementName() {
		return name;
	}

	public String getRewardName() {
		return rewardName;
	}

	public int getRewardAmount() {
		return rewardAmount;
	}
}
