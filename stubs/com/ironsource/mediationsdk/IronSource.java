// Stand-in for the ad mediation SDK (an ad service, not rebuilt): see README.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Serves test ads. Each ad unit works once it is initialized with an app key; an init with another
 * activity starts a new session with no unit, listener or ad. An interstitial is ready after a
 * load, and a show plays it once. A rewarded video is available while its unit is initialized and
 * its listener is set. Placements, their rewards and capping come from a small inventory. What the
 * game sets is kept and written to the Android log under the tag "IronSource".
 */
public class IronSource {
	private static final String TAG = "IronSource";
	private static final String DEFAULT_REWARDED_PLACEMENT = "DefaultRewardedVideo";
	private static final String DEFAULT_INTERSTITIAL_PLACEMENT = "DefaultInterstitial";
	/**
	 * Placements come from this fixed inventory in this stub; the real SDK gets them from the
	 * app's server-side configuration.
	 */
	private static final Map<String, Placement> inventory = new LinkedHashMap<String, Placement>();
	/**
	 * Only this one name is ever capped here, unlike the real SDK, where capping follows each
	 * placement's configured limits.
	 */
	private static final String CAPPED_PLACEMENT = "Daily_Bonus";

	static {
		for (Placement placement : new Placement[] {
				new Placement(DEFAULT_REWARDED_PLACEMENT, "Coins", 10),
				new Placement("Extra_Life", "Lives", 1),
				new Placement(CAPPED_PLACEMENT, "Gems", 5) }) {
			inventory.put(placement.getPlacementName(), placement);
		}
	}

	public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

	private static Activity activity;
	private static final Set<AD_UNIT> initializedUnits = EnumSet.noneOf(AD_UNIT.class);
	private static final List<ImpressionDataListener> impressionListeners = new ArrayList<ImpressionDataListener>();
	private static LevelPlayInterstitialListener interstitialListener;
	private static LevelPlayRewardedVideoListener rewardedVideoListener;
	private static boolean interstitialReady;
	private static boolean rewardedVideoAvailable;
	/** The banner whose click sent the user away; the next resume dismisses its screen. */
	static IronSourceBannerLayout presentedBanner;

	private static final Map<String, Object> settings = new LinkedHashMap<String, Object>();

	public static synchronized void init(Activity activity, String appKey, AD_UNIT... units) {
		startSession(activity, appKey);
		for (AD_UNIT unit : units) {
			initializedUnits.add(unit);
			Log.i(TAG, "initialized " + unit);
		}
		updateRewardedVideoAvailability();
	}

	/**
	 * Reports completion later, as an ad service does: queued behind the caller's own background
	 * task (AsyncTask runs its tasks one at a time), so that the caller sets its listeners first.
	 */
	public static synchronized void init(Activity activity, String appKey, final InitializationListener listener) {
		startSession(activity, appKey);
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				listener.onInitializationComplete();
			}
		});
	}

	private static void startSession(Activity sessionActivity, String appKey) {
		if (sessionActivity != activity) {
			activity = sessionActivity;
			initializedUnits.clear();
			impressionListeners.clear();
			interstitialListener = null;
			rewardedVideoListener = null;
			interstitialReady = false;
			rewardedVideoAvailable = false;
			presentedBanner = null;
		}
		if (appKey == null || appKey.isEmpty()) {
			throw new IllegalArgumentException("Init failed: an app key is required");
		}
	}

	public static synchronized void addImpressionDataListener(ImpressionDataListener listener) {
		impressionListeners.add(listener);
	}

	public static synchronized void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
		interstitialListener = listener;
	}

	public static synchronized void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
		rewardedVideoListener = listener;
		updateRewardedVideoAvailability();
	}

	private static void updateRewardedVideoAvailability() {
		boolean available = initializedUnits.contains(AD_UNIT.REWARDED_VIDEO) && rewardedVideoListener != null;
		if (available != rewardedVideoAvailable) {
			rewardedVideoAvailable = available;
			if (available) {
				rewardedVideoListener.onAdAvailable(new AdInfo("rewarded_video"));
			}
		}
	}

	private static void reportImpression(String adUnit, String placement) {
		// Revenue is a fixed 0.01 for every impression here, where the real SDK reports the ad's
		// own revenue.
		ImpressionData data = new ImpressionData(adUnit, placement, UUID.randomUUID().toString(), 0.01);
		for (ImpressionDataListener listener : new ArrayList<ImpressionDataListener>(impressionListeners)) {
			listener.onImpressionSuccess(data);
		}
	}

	// --- Interstitial

	public static synchronized void loadInterstitial() {
		if (!initializedUnits.contains(AD_UNIT.INTERSTITIAL)) {
			interstitialListener.onAdLoadFailed(new IronSourceError(508, "Interstitial was not initialized"));
			return;
		}
		// The load succeeds at once and onAdReady fires inside this call; the real SDK loads over
		// the network and calls back later.
		interstitialReady = true;
		interstitialListener.onAdReady(new AdInfo("interstitial"));
	}

	public static synchronized boolean isInterstitialReady() {
		return interstitialReady;
	}

	public static void showInterstitial() {
		showInterstitial(DEFAULT_INTERSTITIAL_PLACEMENT);
	}

	public static synchronized void showInterstitial(String placementName) {
		AdInfo adInfo = new AdInfo("interstitial");
		if (!interstitialReady) {
			interstitialListener.onAdShowFailed(new IronSourceError(509, "No interstitial ad is ready"), adInfo);
			return;
		}
		interstitialReady = false;
		Log.i(TAG, "showing an interstitial at " + placementName);
		// Opened, shown, impression and closed all fire within this call, and no full-screen ad
		// appears; in the real SDK, closed waits for the user.
		interstitialListener.onAdOpened(adInfo);
		interstitialListener.onAdShowSucceeded(adInfo);
		reportImpression("interstitial", placementName);
		interstitialListener.onAdClosed(adInfo);
	}

	// --- Rewarded video

	public static synchronized boolean isRewardedVideoAvailable() {
		return rewardedVideoAvailable;
	}

	public static void showRewardedVideo() {
		showRewardedVideo(DEFAULT_REWARDED_PLACEMENT);
	}

	public static synchronized void showRewardedVideo(String placementName) {
		AdInfo adInfo = new AdInfo("rewarded_video");
		if (!rewardedVideoAvailable) {
			rewardedVideoListener.onAdShowFailed(new IronSourceError(509, "No rewarded video is available"), adInfo);
			return;
		}
		if (isRewardedVideoPlacementCapped(placementName)) {
			rewardedVideoListener.onAdShowFailed(new IronSourceError(526, "Placement " + placementName + " is capped"), adInfo);
			return;
		}
		Log.i(TAG, "showing a rewarded video at " + placementName);
		rewardedVideoListener.onAdOpened(adInfo);
		// The reward is given at once here, without any video being watched.
		rewardedVideoListener.onAdRewarded(getRewardedVideoPlacementInfo(placementName), adInfo);
		reportImpression("rewarded_video", placementName);
		rewardedVideoListener.onAdClosed(adInfo);
	}

	/** The placement of that name in the inventory, or null. */
	public static Placement getRewardedVideoPlacementInfo(String placementName) {
		return inventory.get(placementName);
	}

	public static boolean isRewardedVideoPlacementCapped(String placementName) {
		return CAPPED_PLACEMENT.equals(placementName);
	}

	// --- Banner

	public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
		return new IronSourceBannerLayout(activity, size);
	}

	/** Loads a test ad into the layout on the UI thread, then reports it loaded. */
	public static synchronized void loadBanner(final IronSourceBannerLayout banner, final String placementName) {
		if (banner.destroyed || !initializedUnits.contains(AD_UNIT.BANNER)) {
			banner.listener.onAdLoadFailed(new IronSourceError(606, banner.destroyed ? "Banner layout is destroyed" : "Banner was not initialized"));
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				banner.showTestAd();
				banner.listener.onAdLoaded(new AdInfo("banner"));
				reportImpression("banner", placementName);
			}
		});
	}

	public static void destroyBanner(IronSourceBannerLayout banner) {
		banner.destroyed = true;
		banner.removeAllViews();
		Log.i(TAG, "destroyed a banner");
	}

	// --- Activity life

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static synchronized void onResume(Activity activity) {
		Log.i(TAG, "onResume");
		if (presentedBanner != null) {
			presentedBanner.listener.onAdScreenDismissed(new AdInfo("banner"));
			presentedBanner = null;
		}
	}

	// --- Settings

	private static synchronized void keep(String name, Object value) {
		// Settings are only kept and logged, and nothing here reads them, while the real SDK
		// applies them to the ads it serves.
		settings.put(name, value);
		Log.i(TAG, name + ": " + value);
	}

	public static void setConsent(boolean consent) {
		keep("consent", consent);
	}

	public static void setUserId(String userId) {
		keep("userId", userId);
	}

	public static void setDynamicUserId(String dynamicUserId) {
		keep("dynamicUserId", dynamicUserId);
	}

	public static void setSegment(IronSourceSegment segment) {
		keep("segment", segment);
	}

	public static void setMediationType(String mediationType) {
		keep("mediationType", mediationType);
	}

	public static void setMetaData(String key, String value) {
		keep("metaData " + key, value);
	}
}
