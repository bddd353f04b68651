/*
 * Tests the ironSource Lua plugin by running scripts and reading back the events its listener
 * collects, using the Lua helpers find and phases. Some assertions reach past Lua with reflection.
 * They read the plugin's static banner fields to check the banner's view and layout. They also
 * take the listeners the IronSource class stores statically and call them directly to make clicks
 * happen. Because the banner state is static and shared by all loaders, the @After step resets it
 * and detaches the root layout after every test.
 */
package plugin.ironSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.LuaValue;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import plugin.Game;

@RunWith(RobolectricTestRunner.class)
public class IronSourceTest {
	/**
	 * find returns the first event matching a type and phase. phases joins, in arrival order, the
	 * phase of every event of a type, or of all events when the type is nil. The tests can
	 * therefore compare exact sequences such as adLoaded,adClicked.
	 */
	private static final String REQUIRE = "ironSource = require 'plugin.ironSource'\n"
			+ "events = {}\n"
			+ "function listener(e) events[#events + 1] = e end\n"
			+ "function find(adType, phase)\n"
			+ "  for _, e in ipairs(events) do if e.type == adType and e.phase == phase then return e end end\n"
			+ "end\n"
			+ "function phases(adType)\n"
			+ "  local found = {}\n"
			+ "  for _, e in ipairs(events) do if adType == nil or e.type == adType then found[#found + 1] = e.phase end end\n"
			+ "  return table.concat(found, ',')\n"
			+ "end\n";
	/**
	 * INIT is used by the tests that need an initialised SDK with an app key.
	 */
	private static final String INIT = REQUIRE + "ironSource.init(listener, { androidAppKey = 'key' })\n";

	/**
	 * This works on static fields only, since null is the target. When set is true it first writes
	 * value, and either way it returns what the field then holds.
	 */
	private static Object field(Class<?> type, String name, Object value, boolean set) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		if (set) {
			field.set(null, value);
		}
		return field.get(null);
	}

	/** The plugin's banner is shared by all its loaders: each test leaves none behind. */
	@After
	public void noBanner() throws Exception {
		// These fields are static, so a banner or placement from one test would otherwise still be
		// there in the next.
		field(LuaLoader.class, "mIronSourceBannerLayout", null, true);
		field(LuaLoader.class, "myplacement", null, true);
		field(LuaLoader.class, "didCreateBanner", false, true);
		field(LuaLoader.class, "isHidden", false, true);
		FrameLayout rootLayout = (FrameLayout) field(LuaLoader.class, "rootLayout", null, false);
		// rootLayout is kept but removed from its parent. Android refuses to add a view that
		// already has a parent, so a later test's activity could not take it otherwise.
		if (rootLayout.getParent() != null) {
			((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
		}
	}

	private static IronSourceBannerLayout banner() throws Exception {
		return (IronSourceBannerLayout) field(LuaLoader.class, "mIronSourceBannerLayout", null, false);
	}

	/**
	 * The type is pasted into the Lua source as a quoted string.
	 */
	private static String phases(String adType) throws Exception {
		return Game.lua("return phases('" + adType + "')").tojstring();
	}

	private static LuaValue find(String adType, String phase) throws Exception {
		// A null phase becomes Lua nil, which matches events without a phase. impressionData
		// events are found this way.
		return Game.lua("return find('" + adType + "', " + (phase == null ? "nil" : "'" + phase + "'") + ")");
	}

	@Test
	public void requireRegistersTheFunctions() throws Exception {
		Game.play(REQUIRE);
		for (String name : new String[] { "init", "load", "show", "hide", "isLoaded", "setProperties", "getRewardedVideoPlacementInfo",
				"getOfferwallCredits", "getSize", "getAdId", "destroyBanner", "debugMode", "setFBTrackingEnabled", "setMetaData" }) {
			assertTrue(name, Game.lua("return ironSource." + name).isfunction());
		}
	}

	@Test
	public void initAppliesItsOptionsAndReportsInit() throws Exception {
		// GDPR and clientSideCallback each show up as their own log line, and each of the three ad
		// units is logged as initialized.
		Game.play(REQUIRE + "ironSource.init(listener, { androidAppKey = 'key', GDPR = true, clientSideCallback = true })\n");
		LuaValue init = find("init", "init");
		assertEquals(LuaValue.FALSE, init.get("isError"));
		assertEquals("ironSource", init.get("name").tojstring());
		assertTrue(Game.logs("IronSource").containsAll(List.of("consent: true", "client-side callbacks: true",
				"initialized BANNER", "initialized INTERSTITIAL", "initialized REWARDED_VIDEO")));
		// init alone does not load a banner.
		assertEquals(LuaValue.FALSE, Game.lua("return ironSource.isLoaded('banner')"));
	}

	@Test
	public void initWithoutAnAppKeyReportsInitError() throws Exception {
		// Without an options table, and so without an app key, init reports initError instead of
		// init.
		Game.play(REQUIRE + "ironSource.init(listener)\n");
		LuaValue error = find("init", "initError");
		assertEquals(LuaValue.TRUE, error.get("isError"));
		assertEquals("Init failed: an app key is required", error.get("error").tojstring());
		assertEquals(LuaValue.FALSE, Game.lua("return ironSource.isLoaded('banner')"));
	}

	@Test
	public void initIsReportedOnceTheAdListenersAreSet() throws Exception {
		// The init handler shows and then loads an interstitial. The expected order has
		// availabilityChanged before init, then the failed show, then adReady. So init is only
		// reported once the ad listeners are set, and the interstitial events raised from inside
		// the init handler still reach Lua.
		Game.play(REQUIRE + "ironSource.init(function(e) listener(e)\n"
				+ "  if e.phase == 'init' then ironSource.show('interstitial') ironSource.load('interstitial') end\n"
				+ "end, { androidAppKey = 'key' })\n");
		assertEquals("availabilityChanged,init,adShowFailed,adReady", Game.lua("return phases()").tojstring());
	}

	@Test
	public void disabledUnitsServeNoAds() throws Exception {
		// With every unit disabled, each ad type fails with its own phase. Interstitial gets
		// adLoadFailed, rewarded video gets adShowError, and banner gets adLoadedFailed, spelled
		// as the plugin sends it.
		Game.play(REQUIRE + "ironSource.init(listener, { androidAppKey = 'key', enableBanner = false, enableInterstitial = false, enableRewardedVideo = false })\n");
		Game.lua("ironSource.load('interstitial') ironSource.show('rewardedVideo') ironSource.load('banner')");
		assertEquals("adLoadFailed", phases("interstitial"));
		assertEquals("Interstitial was not initialized", find("interstitial", "adLoadFailed").get("error").tojstring());
		assertEquals("adShowError", phases("rewardedVideo"));
		assertEquals("adLoadedFailed", phases("banner"));
		assertEquals(LuaValue.FALSE, Game.lua("return ironSource.isLoaded('rewardedVideo')"));
	}

	@Test
	public void interstitialLoadsShowsAndReportsItsImpression() throws Exception {
		Game.play(INIT);
		assertEquals(LuaValue.FALSE, Game.lua("return ironSource.isLoaded('interstitial')"));
		// show before any load fails with adShowFailed.
		Game.lua("ironSource.show('interstitial')");
		assertEquals("No interstitial ad is ready", find("interstitial", "adShowFailed").get("error").tojstring());
		Game.lua("ironSource.load('interstitial')");
		assertEquals(LuaValue.TRUE, Game.lua("return ironSource.isLoaded('interstitial')"));
		// The first show uses placement Main_Menu. After a second load, the second show has no
		// placement, and its impression names DefaultInterstitial.
		Game.lua("ironSource.show('interstitial', { placement = 'Main_Menu' }) ironSource.load('interstitial') ironSource.show('interstitial')");
		// The SDK's stored listener is called directly to produce a click, which ends up last in
		// the phase list.
		LevelPlayInterstitialListener kept = (LevelPlayInterstitialListener) field(IronSource.class, "interstitialListener", null, false);
		kept.onAdClicked(new AdInfo("interstitial"));
		// The empty chunk is run only for the settle that Game.onRuntime does afterwards, so the
		// click event reaches Lua before the events are read.
		Game.lua("");
		assertEquals("adShowFailed,adReady,adOpened,adShowSucceeded,adClosed,adReady,adOpened,adShowSucceeded,adClosed,adClicked",
				phases("interstitial"));
		assertEquals("Main_Menu,DefaultInterstitial", Game.lua("local p = {} for _, e in ipairs(events) do "
				+ "if e.type == 'impressionData' then p[#p + 1] = e.placementName end end return table.concat(p, ',')").tojstring());
		LuaValue impression = find("impressionData", null);
		assertEquals("interstitial", impression.get("adFormat").tojstring());
		// The impression's value reaches Lua as the string 0.01.
		assertEquals("0.01", impression.get("value").tojstring());
	}

	@Test
	public void rewardedVideoRewardsItsPlacement() throws Exception {
		Game.play(INIT);
		// Rewarded video reports itself available straight after init, with no load.
		assertEquals(LuaValue.TRUE, find("rewardedVideo", "availabilityChanged").get("available"));
		// A show without a placement rewards 10 Coins.
		Game.lua("ironSource.show('rewardedVideo')");
		assertEquals("Coins", find("rewardedVideo", "adRewarded").get("rewardName").tojstring());
		assertEquals(10, find("rewardedVideo", "adRewarded").get("rewardAmount").toint());
		// events is cleared so that phases covers only this show. The Extra_Life placement rewards
		// Lives.
		Game.lua("events = {} ironSource.show('rewardedVideo', { placement = 'Extra_Life' })");
		assertEquals("adOpened,adStarted,adRewarded,adClosed,adEnded", phases("rewardedVideo"));
		assertEquals("Lives", find("rewardedVideo", "adRewarded").get("rewardName").tojstring());
		// The Unknown placement plays but gives no adRewarded. Daily_Bonus, which the placement
		// info marks as capped, fails with adShowError.
		Game.lua("events = {} ironSource.show('rewardedVideo', { placement = 'Unknown' }) ironSource.show('rewardedVideo', { placement = 'Daily_Bonus' })");
		assertEquals("adOpened,adStarted,adClosed,adEnded,adShowError", phases("rewardedVideo"));
		LevelPlayRewardedVideoListener kept = (LevelPlayRewardedVideoListener) field(IronSource.class, "rewardedVideoListener", null, false);
		// A click sent through the SDK's stored rewarded listener reaches Lua with the phase
		// didClickRewardedVideo.
		kept.onAdClicked(IronSource.getRewardedVideoPlacementInfo("Extra_Life"), new AdInfo("rewarded_video"));
		Game.lua("");
		assertTrue(find("rewardedVideo", "didClickRewardedVideo").istable());
	}

	@Test
	public void placementInfoComesFromTheInventory() throws Exception {
		Game.play(REQUIRE);
		// The info comes straight from the SDK, without init. Daily_Bonus gives 5 Gems and is
		// capped.
		LuaValue info = Game.lua("return ironSource.getRewardedVideoPlacementInfo('Daily_Bonus')");
		assertEquals("Gems", info.get("rewardName").tojstring());
		assertEquals(5, info.get("rewardAmount").toint());
		assertEquals(LuaValue.TRUE, info.get("isRewardedVideoPlacementCapped"));
		LuaValue unknown = Game.lua("return ironSource.getRewardedVideoPlacementInfo('Unknown')");
		// For an unknown placement the name and amount are nil, and the placement counts as not
		// capped.
		assertTrue(unknown.get("rewardName").isnil());
		assertTrue(unknown.get("rewardAmount").isnil());
		assertEquals(LuaValue.FALSE, unknown.get("isRewardedVideoPlacementCapped"));
	}

	@Test
	public void bannerLoadsShowsAndReportsAClick() throws Exception {
		ActivityController<CoronaActivity> game = Game.play(INIT);
		// getSize gives nil while no banner exists.
		assertTrue(Game.lua("return ironSource.getSize()").isnil());
		Game.lua("ironSource.load('banner', { placement = 'Game_Bottom' }) ironSource.show('banner')");
		assertEquals("adLoaded", phases("banner"));
		// The banner's impression carries the placement given to load.
		assertEquals("Game_Bottom", find("impressionData", null).get("placementName").tojstring());
		assertEquals(LuaValue.TRUE, Game.lua("return ironSource.isLoaded('banner')"));
		IronSourceBannerLayout banner = banner();
		assertEquals(View.VISIBLE, banner.getVisibility());
		// With no position given, the banner sits at the bottom, and without tablet its ad view is
		// 50 high.
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		assertEquals(50, banner.getChildAt(0).getLayoutParams().height);
		// Once shown, getSize returns two values.
		assertEquals(2, Game.lua("return select('#', ironSource.getSize())").toint());

		banner.getChildAt(0).performClick();
		// The click and a pause and resume of the activity together give the phases checked below.
		// The plugin also passes the pause and resume on to the SDK, which logs them.
		game.pause().resume();
		Game.lua("");
		assertEquals("adLoaded,adClicked,adScreenPresented,adLeftApplication,adScreenDismissed", phases("banner"));
		assertTrue(Game.logs("IronSource").containsAll(List.of("onPause", "onResume")));

		Game.lua("ironSource.destroyBanner()");
		// destroyBanner empties the banner layout and takes it out of its parent.
		assertEquals(0, banner.getChildCount());
		assertEquals(null, banner.getParent());
	}

	@Test
	public void bannerPositions() throws Exception {
		Game.play(INIT);
		// tablet = true makes the ad view 90 high. top puts the banner at the top with no margin.
		Game.lua("ironSource.load('banner', { tablet = true }) ironSource.show('banner', { position = 'top' })");
		FrameLayout.LayoutParams top = (FrameLayout.LayoutParams) banner().getLayoutParams();
		assertEquals(Gravity.TOP, top.gravity);
		assertEquals(0, top.topMargin);
		assertEquals(90, banner().getChildAt(0).getLayoutParams().height);
		// A numeric position sets no gravity and a top margin 25 less than the number, so 120
		// gives 95.
		Game.lua("ironSource.show('banner', { position = 120 })");
		FrameLayout.LayoutParams y = (FrameLayout.LayoutParams) banner().getLayoutParams();
		assertEquals(Gravity.NO_GRAVITY, y.gravity);
		assertEquals(120 - 25, y.topMargin);
		// bottomAboveNavigationBar keeps bottom gravity and adds a bottom margin equal to
		// getSoftButtonsBarSizePort, which is above zero here.
		Game.lua("ironSource.show('banner', { position = 'bottomAboveNavigationBar' })");
		FrameLayout.LayoutParams aboveBar = (FrameLayout.LayoutParams) banner().getLayoutParams();
		assertEquals(Gravity.BOTTOM, aboveBar.gravity);
		assertEquals(LuaLoader.getSoftButtonsBarSizePort(), aboveBar.bottomMargin);
		assertTrue(aboveBar.bottomMargin > 0);
	}

	@Test
	public void aBannerLoadedWhileHiddenStaysHidden() throws Exception {
		Game.play(INIT);
		// A load after hide reports adLoaded again but keeps the banner GONE. Only the next show
		// makes it visible.
		Game.lua("ironSource.load('banner') ironSource.show('banner') ironSource.hide('banner') ironSource.load('banner')");
		assertEquals(View.GONE, banner().getVisibility());
		assertEquals("adLoaded,adLoaded", phases("banner"));
		Game.lua("ironSource.show('banner')");
		assertEquals(View.VISIBLE, banner().getVisibility());
	}

	@Test
	public void settingsReachTheSdk() throws Exception {
		// Each property shows up as its own log line, and the segment is logged in its text form.
		Game.play(REQUIRE + "ironSource.setProperties{ dynamicUserId = 'session-7', userId = 'player-42', mediationSegment = 'whales', mediationType = 'Corona', age = 30 }\n"
				+ "ironSource.setMetaData('is_test_suite', 'enable')\n"
				+ "ironSource.debugMode()\n");
		assertTrue(Game.logs("IronSource").containsAll(List.of("dynamicUserId: session-7", "userId: player-42",
				"segment: IronSourceSegment{whales}", "mediationType: Corona", "metaData is_test_suite: enable")));
		// debugMode runs the SDK's integration check, which logs under the IntegrationHelper tag.
		assertTrue(Game.logs("IntegrationHelper").contains("android.permission.INTERNET - VERIFIED"));
	}

	@Test
	public void getAdIdReadsTheDeviceSetting() throws Exception {
		Game.play(REQUIRE);
		// Until the secure setting advertising_id is set, getAdId gives nil. Afterwards it returns
		// the stored string unchanged.
		assertTrue(Game.lua("return ironSource.getAdId()").isnil());
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "advertising_id", "38400000-8cf0-11bd-b23e-10b96e40000d");
		assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", Game.lua("return ironSource.getAdId()").tojstring());
	}
}
