// Stand-in for the ad mediation SDK (an ad service, not rebuilt): see README.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
	void onImpressionSuccess(ImpressionData impressionData);
}
