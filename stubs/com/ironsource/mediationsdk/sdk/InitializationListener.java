// Stand-in for the ad mediation SDK (an ad service, not rebuilt): see README.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
	void onInitializationComplete();
}
