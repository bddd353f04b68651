/*
 * Connects the ironSource mediation SDK to Corona Lua. A require() call registers a table of Lua
 * functions that start the SDK, load, show and hide ads, and query ad state. init must run first:
 * it stores the Lua listener as a registry reference, creates a task dispatcher, starts the SDK on
 * a background thread, and installs the impression, interstitial and rewarded-video listeners.
 * Every SDK callback is wrapped in a CoronaRuntimeTask sent through a dispatcher, so the Lua event
 * table is built and handed to the listener on the Corona runtime thread. Banner state lives in
 * static fields shared by load, show, hide, getSize and destroyBanner, and the view changes these
 * functions make are posted to the UI thread.
 */
package plugin.ironSource;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.io.IOException;

// Supersonic Plugin (Banner, Interstitial, RewardedVideo)
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
	/**
	 * Created by init from the Lua state init was called with. Every SDK listener installed by
	 * init posts its events through this field, so it must be set before any of those callbacks
	 * fire. A later init replaces it, and the listeners read the field each time a callback
	 * arrives.
	 */
	private CoronaRuntimeTaskDispatcher initDispatcher;
	/**
	 * The single banner view. It is created on the first banner load and reused by later loads
	 * until destroyBanner sets it back to null. show, hide and getSize check it for null before
	 * using it.
	 */
	private static IronSourceBannerLayout mIronSourceBannerLayout;
	/**
	 * Placement passed to IronSource.loadBanner. It keeps the value from the last load whose
	 * options held a string placement, so a later load without one reuses it. It stays null if no
	 * placement was ever given.
	 */
	private static String myplacement;
	/**
	 * Set when load creates the banner and cleared by destroyBanner. While it is true, further
	 * banner loads reuse mIronSourceBannerLayout instead of calling IronSource.createBanner.
	 */
	private static Boolean didCreateBanner = false;
	/**
	 * Set by hide's UI-thread task and cleared by show. A banner load made while it is true hides
	 * the layout again. show's UI task checks it to decide whether to rebuild the banner's
	 * placement.
	 */
	private static Boolean isHidden = false;

	/**
	 * Read from init's androidAppKey option and passed to every IronSource.init call. It stays
	 * null if the option is missing or not a string, and a repeated init that omits it keeps the
	 * previous value.
	 */
	private String appKey = null;
	/**
	 * Lua registry reference to init's first argument, made with CoronaLua.newRef. Event tasks
	 * dispatch to it, and banner loads copy its current value, so events after a later init go to
	 * the new listener.
	 */
	private int initLis;

	/**
	 * Set true on a banner load, and false on a banner load failure. isLoaded("banner") reports
	 * it.
	 */
	private boolean isBannerLoaded = false;
	/**
	 * Set from load's tablet option. It chooses ISBannerSize.LARGE over SMART only when the banner
	 * is first created. getSize also uses it to pick a 90 rather than a 50 dp banner height.
	 */
	private boolean isTablet = false;

	private static double actualWidth; // display.actualContentWidth
	private static double actualHeight; // display.actualContentHeight
	private static double storeHeight; //Height of ISBannerSize
	/**
	 * Filled the first time a banner is shown with position bottomAboveNavigationBar. A value of 0
	 * means not yet looked up, so on a device where the lookup yields 0 it is queried again on
	 * each such show.
	 */
	private static int bottomNavBanner; // Height of bottom navbar

	// View which holds mIronSourceBannerLayout
	private static final FrameLayout rootLayout = new FrameLayout( CoronaEnvironment.getApplicationContext() );

	/**
	 * Registering as a runtime listener here lets the SDK follow the app's pause and resume
	 * through onSuspended and onResumed.
	 */
	@SuppressWarnings("WeakerAccess")
	public LuaLoader() {
		// Set up this plugin to listen for Corona runtime events to be received by methods
		// onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
		CoronaEnvironment.addRuntimeListener(this);
	}

	/**
	 * Called when this plugin is being loaded via the Lua require() function.
	 * <p>
	 * Note that this method will be called every time a Lua script calls require() to load this plugin.
	 * For example, if a script calls require() 3 times, then this method will be called 3 times.
	 */
	@Override
	public int invoke(LuaState L) {
		// Register this plugin into Lua with the following functions.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new init(),
				new load(),
				new show(),
				new hide(),
				new isLoaded(),
				new setProperties(),
				new getRewardedVideoPlacementInfo(),
				new getOfferwallCredits(),
				new getSize(),
				new getAdId(),
				new destroyBanner(),
				new debugMode(),
				new setFBTrackingEnabled(),
				new setMetaData()
		};
		// require passes the module name as argument 1, so the functions are registered under
		// whatever name the script required.
		String libName = L.toString( 1 );
		L.register(libName, luaFunctions);

		// L.register leaves the library table on the stack, and returning 1 hands that table back
		// as the result of require.
		return 1;
	}

	@Override
	public void onLoaded(CoronaRuntime runtime) {		
	}

	@Override
	public void onStarted(CoronaRuntime runtime) {
	}

	// Corona is suspended
	@Override
	public void onSuspended(CoronaRuntime runtime) {
		// Tells the SDK the Corona activity is pausing. onResumed reports the matching resume.
		IronSource.onPause(CoronaEnvironment.getCoronaActivity());
	}
	
	// Corona is resumed
	@Override
	public void onResumed(CoronaRuntime runtime) {
		IronSource.onResume(CoronaEnvironment.getCoronaActivity());
	}
	
	// Corona is exiting
	@Override
	public void onExiting(CoronaRuntime runtime) {

	}

	// [Lua] init(listener, options)
	private class init implements NamedJavaFunction {

		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState L) {
			// Argument 1 must be the listener function. Each call to init replaces initLis with a
			// new reference.
			initLis = CoronaLua.newRef( L, 1 );
			// The dispatcher is bound to this Lua state and queues tasks onto the Corona runtime
			// thread, where the SDK callbacks below build their events.
			initDispatcher = new CoronaRuntimeTaskDispatcher(L);

			// By default every ad unit is enabled and client-side callbacks are off. An option
			// overrides its default only when present with the boolean type, so for example
			// enableBanner = "no" is ignored.
			Boolean clientSideCallback = false;
			Boolean enableBanner = true;
			Boolean enableOfferwall = true;
			Boolean enableInterstitial = true;
			Boolean enableRewardedVideo = true;

			// Without an options table at argument 2 every default stands, and appKey keeps its
			// previous value (null on the first call).
			if (L.isTable(2)) {
				// androidAppKey
				L.getField(2, "androidAppKey");
				if (L.type(-1) == LuaType.STRING) {
					appKey = L.toString(-1);
				}
				// Each getField pushes one value, so each option read is followed by a pop. This
				// keeps the options table at index 2 and leaves the stack balanced.
				L.pop(1);

				// clientSideCallback
				L.getField(2, "clientSideCallback");
				if (L.type(-1) == LuaType.BOOLEAN) {
					clientSideCallback = L.toBoolean(-1);
				}
				L.pop(1);

				// GDPR
				L.getField(2, "GDPR");
				if (L.type(-1) == LuaType.BOOLEAN) {
					boolean consent = L.toBoolean(-1);
					// Consent goes to the SDK right away, before the background init starts it. If
					// GDPR is absent or not a boolean, no consent call is made.
					IronSource.setConsent(consent);
				}
				L.pop(1);

				// enableBanner
				L.getField(2, "enableBanner");
				if (L.type(-1) == LuaType.BOOLEAN) {
					enableBanner = L.toBoolean(-1);
				}
				L.pop(1);

				// enableOfferwall
				L.getField(2, "enableOfferwall");
				if (L.type(-1) == LuaType.BOOLEAN) {
					enableOfferwall = L.toBoolean(-1);
				}
				L.pop(1);

				// enableInterstitial
				L.getField(2, "enableInterstitial");
				if (L.type(-1) == LuaType.BOOLEAN) {
					enableInterstitial = L.toBoolean(-1);
				}
				L.pop(1);

				// enableRewardedVideo
				L.getField(2, "enableRewardedVideo");
				if (L.type(-1) == LuaType.BOOLEAN) {
					enableRewardedVideo = L.toBoolean(-1);
				}
				L.pop(1);
			}

			// Applied on the Lua thread before the background init runs, so the setting is in
			// place when the SDK starts.
			if (clientSideCallback) {
				// When you enable the supersonic callbacks using this API,
				// you must call all required callbacks manually
				SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
			}

        // These final copies let the anonymous Runnable read the values. The init-complete and
        // init-error events use this captured listener, while the other callbacks read initLis
        // when they run.
        final int listener = initLis;
        final Boolean bannerEnabled = enableBanner;
        final Boolean interstitialEnabled = enableInterstitial;
        final Boolean rewardedVideoEnabled= enableRewardedVideo;

        // The SDK init calls run on a background thread, so init returns to Lua at once. All
        // results come back later as events through initDispatcher.
        AsyncTask.execute(new Runnable() {
          @Override
          public void run() {
					  try {
							// There is one init call per enabled ad unit, then a final call with
							// the InitializationListener. With all three options false, only that
							// final call runs.
							if (bannerEnabled) {
								IronSource.init(CoronaEnvironment.getCoronaActivity(), appKey, IronSource.AD_UNIT.BANNER);
							}
					  	if (interstitialEnabled) {
								IronSource.init(CoronaEnvironment.getCoronaActivity(), appKey, IronSource.AD_UNIT.INTERSTITIAL);
							}
							if (rewardedVideoEnabled) {
								IronSource.init(CoronaEnvironment.getCoronaActivity(), appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
							}
					  	InitializationListener initializationListener = new InitializationListener() {
								@Override
								public void onInitializationComplete() {
									// The completion callback can arrive off the runtime thread,
									// so the Lua event is built inside a task that the dispatcher
									// runs on the runtime thread.
									initDispatcher.send(
											new CoronaRuntimeTask() {
												@Override
												public void executeUsing(CoronaRuntime runtime) {
													// Set the event's phase to 'init` to indicate that the SDK has been initialized
													LuaState L = runtime.getLuaState();
													// newEvent pushes an event table named ironSource.
													// Each push followed by setField(-2, ...) stores the
													// pushed value into that table, which sits just
													// below it on the stack.
													CoronaLua.newEvent( L, "ironSource" );
													L.pushBoolean( false );
													L.setField( -2, "isError" );
													
													L.pushString( "init" );
													L.setField( -2, "phase" );
													
													L.pushString( "init" );
													L.setField( -2, "type" );

													try {
														// Passes the event to the listener and expects no
														// results. Any exception from the Lua listener is
														// caught and dropped, so it does not escape the
														// task.
														CoronaLua.dispatchEvent( L, listener, 0 );
													}
													catch (Exception ignored) {
													}
												}
											});
								}
							};

							// This final call carries the InitializationListener, whose completion
							// sends the init event with isError false.
							IronSource.init(CoronaEnvironment.getCoronaActivity(), appKey, initializationListener);
					  } catch (final Exception e) {
							// An exception from any init call above lands here and is reported as
							// phase initError, with the exception's localized message in the error
							// field.
							initDispatcher.send(
								new CoronaRuntimeTask() {
									@Override
									public void executeUsing(CoronaRuntime runtime) {
										// Set the event's phase to 'initError' to report the failed initialization
										LuaState L = runtime.getLuaState();
										CoronaLua.newEvent( L, "ironSource" );
										L.pushBoolean( true );
										L.setField( -2, "isError" );
										
										L.pushString( "initError" );
										L.setField( -2, "phase" );										

										L.pushString( e.getLocalizedMessage() );
										L.setField( -2, "error" );

										L.pushString( "init" );
										L.setField( -2, "type" );
										
										try {
											CoronaLua.dispatchEvent( L, listener, 0 );
										}
										catch (Exception ignored) {
										}
									}
								});
					  }

					  // hook up Lua to event the impression data callback
					  IronSource.addImpressionDataListener(new ImpressionDataListener() {
							@Override
							public void onImpressionSuccess(final ImpressionData impressionData) {
									// This listener and the ad listeners below are installed after
									// the try/catch, so they are registered even when init threw.
									// They send through the current initDispatcher to the current
									// initLis.
									initDispatcher.send(
									new CoronaRuntimeTask() {
										@Override
										public void executeUsing(CoronaRuntime runtime) {
											LuaState L = runtime.getLuaState();
											CoronaLua.newEvent( L, "ironSource" );

											L.pushString( "impressionData" );
											L.setField( -2, "type" );

											L.pushString( impressionData.getAdNetwork() );
											L.setField( -2, "adSource" );

											L.pushString( impressionData.getAdUnit() );
											L.setField( -2, "adFormat" );

											L.pushString( impressionData.getInstanceName() );
											L.setField( -2, "adUnitName" );

											// Revenue is sent as the string form of the number, so
											// Lua receives for example "0.0012" as text rather
											// than a number.
											L.pushString( impressionData.getRevenue().toString() );
											L.setField( -2, "value" );

											L.pushString( "ironSource" );
											L.setField( -2, "adPlatform" );

											L.pushString( impressionData.getInstanceId() );
											L.setField( -2, "adUnitID" );

											L.pushString( impressionData.getAuctionId() );
											L.setField( -2, "impressionID" );

											L.pushString( impressionData.getPlacement() );
											L.setField( -2, "placementName" );

											L.pushBoolean( false );
											L.setField( -2, "isError" );
																	
											try {
												CoronaLua.dispatchEvent( L, initLis, 0 );
											}
											catch (Exception ignored) {
											}
										}
									});
							}
					  });
					  
					  //Interstitial callbacks
					  IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
							/**
							 * Invoked when Interstitial Ad is ready to be shown after load function was called.
							 */
							@Override
							public void onAdReady(final AdInfo adInfo) {
									// All interstitial events have type interstitial and differ by
									// phase: adReady, adLoadFailed, adOpened, adShowSucceeded,
									// adShowFailed, adClicked and adClosed. Only the two failure
									// phases set isError true and carry an error message.
									initDispatcher.send(
									new CoronaRuntimeTask() {
										@Override
										public void executeUsing(CoronaRuntime runtime) {
											LuaState L = runtime.getLuaState();
											CoronaLua.newEvent( L, "ironSource" );
											
											L.pushString( "adReady" );
											L.setField( -2, "phase" );
											
											L.pushString( "interstitial" );
											L.setField( -2, "type" );
											
											L.pushBoolean( false );
											L.setField( -2, "isError" );
																	
											try {
												CoronaLua.dispatchEvent( L, initLis, 0 );
											}
											catch (Exception ignored) {
											}									
									}
								});
							}

							/**
								* Invoked when Interstitial ad failed to load.
								* @param ironSourceError - An object which represents the reason of the load failure.
							*/
							@Override
							public void onAdLoadFailed(final IronSourceError ironSourceError) {
									initDispatcher.send(
									new CoronaRuntimeTask() {
										@Override
										public void executeUsing(CoronaRuntime runtime) {
											LuaState L = runtime.getLuaState();
											CoronaLua.newEvent( L, "ironSource" );
											
											L.pushString( "adLoadFailed" );
											L.setField( -2, "phase" );

											L.pushString( "interstitial" );
											L.setField( -2, "type" );

											L.pushString( ironSourceError.getErrorMessage() );
											L.setField( -2, "error" );

											L.pushBoolean( true );
											L.setField( -2, "isError" );
																	
											try {
												CoronaLua.dispatchEvent( L, initLis, 0 );
											}
											catch (Exception ignored) {
											}									
									}
								});
							}

							/*
							* Invoked when the ad is opened.
							*/
							@Override
							public void onAdOpened(final AdInfo adInfo) {
									initDispatcher.send(
									new CoronaRuntimeTask() {
										@Override
										public void executeUsing(CoronaRuntime runtime) {
											LuaState L = runtime.getLuaState();
											CoronaLua.newEvent( L, "ironSource" );
											
											L.pushString( "adOpened" );
											L.setField( -2, "phase" );
											
											L.pushString( "interstitial" );
											L.setField( -2, "type" );
											
											L.pushBoolean( false );
											L.setField( -2, "isError" );
																	
											try {
												CoronaLua.dispatchEvent( L, initLis, 0 );
											}
											catch (Exception ignored) {
											}									
									}
								});
							}

							/*
							* Invoked when the ad is displayed successfuly.
							*/
							@Override
							public void onAdShowSucceeded(final AdInfo adInfo) {
									initDispatcher.send(
									new CoronaRuntimeTask() {
										@Override
										public void executeUsing(CoronaRuntime runtime) {
											LuaState L = runtime.getLuaState();
											CoronaLua.newEvent( L, "ironSource" );
											
											L.pushString( "adShowSucceeded" );
											L.setField( -2, "phase" );
											
											L.pushString( "interstitial" );
											L.setField( -2, "type" );
											
											L.pushBoolean( false );
											L.setField( -2, "isError" );
																	
											try {
												CoronaLua.dispatchEvent( L, initLis, 0 );
											}
											catch (Exception ignored) {
											}									
									}
								});
							}

							/**
									* Invoked when the ad failed to show.
									* @param ironSourceError - An object which represents the reason of showInterstitial failure.
							*/
							@Override
							public void onAdShowFailed(final IronSourceError ironSourceError, final AdInfo adInfo) {
									initDispatcher.send(
									new CoronaRuntimeTask() {
										@Override
										public void executeUsing(CoronaRuntime runtime) {
											LuaState L = runtime.getLuaState();
											CoronaLua.newEvent( L, "ironSource" );
											
											L.pushString( "adShowFailed" );
											L.setField( -2, "phase" );

											L.pushString( "interstitial" );
											L.setField( -2, "type" );									

											L.pushBoolean( true );
											L.setField( -2, "isError" );										

											L.pushString( ironSourceError.getErrorMessage() );
											L.setField( -2, "error" );
																	
											try {
												CoronaLua.dispatchEvent( L, initLis, 0 );
											}
											catch (Exception ignored) {
											}									
									}
								});
							}

							/*
							* Invoked when end user clicked on the interstitial ad.
							*/
							@Override
							public void onAdClicked(final AdInfo adInfo) {
									initDispatcher.send(
									new CoronaRuntimeTask() {
										@Override
										public void executeUsing(CoronaRuntime runtime) {
											LuaState L = runtime.getLuaState();
											CoronaLua.newEvent( L, "ironSource" );
											
											L.pushString( "adClicked" );
											L.setField( -2, "phase" );
											
											L.pushString( "interstitial" );
											L.setField( -2, "type" );

											L.pushBoolean( false );
											L.setField( -2, "isError" );										
																	
											try {
												CoronaLua.dispatchEvent( L, initLis, 0 );
											}
											catch (Exception ignored) {
											}									
									}
								});
							}

							/**
									* Invoked when the ad closed.
									*/
							@Override
							public void onAdClosed(final AdInfo adInfo) {
									initDispatcher.send(
									new CoronaRuntimeTask() {
										@Override
										public void executeUsing(CoronaRuntime runtime) {
											LuaState L = runtime.getLuaState();
											CoronaLua.newEvent( L, "ironSource" );
											
											L.pushString( "adClosed" );
											L.setField( -2, "phase" );

											L.pushString( "interstitial" );
											L.setField( -2, "type" );

											L.pushBoolean( false );
											L.setField( -2, "isError" );										
																	
											try {
												CoronaLua.dispatchEvent( L, initLis, 0 );
											}
											catch (Exception ignored) {
											}									
									}
								});
							}	
					  });

					  // hook up Lua to event the rewardedVideo callbacks
					  IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
					    /**
					      * Invoked when a rewarded video ad becomes available.
					      */
						  @Override
					    public void onAdAvailable(final AdInfo adInfo) {
								// Both availability changes use phase availabilityChanged. The
								// available field, true here and false in onAdUnavailable, tells
								// them apart.
								initDispatcher.send(
									new CoronaRuntimeTask() {
										@Override
										public void executeUsing(CoronaRuntime runtime) {
											LuaState L = runtime.getLuaState();
											CoronaLua.newEvent( L, "ironSource" );
											
											L.pushBoolean( true );
											L.setField( -2, "available" );
											
											L.pushString( "availabilityChanged" );
											L.setField( -2, "phase" );
											
											L.pushString( "rewardedVideo" );
											L.setField( -2, "type" );

											L.pushBoolean( false );
											L.setField( -2, "isError" );
																	
											try {
												CoronaLua.dispatchEvent( L, initLis, 0 );
											}
											catch (Exception ignored) {
											}									
										}
								});
							}
								/**
								  * Invoked when no rewarded video ad is available anymore.
								  */
								@Override
								public void onAdUnavailable() {
										initDispatcher.send(
										new CoronaRuntimeTask() {
											@Override
											public void executeUsing(CoronaRuntime runtime) {
												LuaState L = runtime.getLuaState();
												CoronaLua.newEvent( L, "ironSource" );
												
												L.pushBoolean( false );
												L.setField( -2, "available" );
												
												L.pushString( "availabilityChanged" );
												L.setField( -2, "phase" );
												
												L.pushString( "rewardedVideo" );
												L.setField( -2, "type" );
	
												L.pushBoolean( false );
												L.setField( -2, "isError" );
																		
												try {
													CoronaLua.dispatchEvent( L, initLis, 0 );
												}
												catch (Exception ignored) {
												}									
										}
									});
								}


					    /**
						  * Invoked when the ad is opened; also reported as 'adStarted'.
					      */
						@Override
						public void onAdOpened(final AdInfo adInfo) {
							// One SDK callback sends two events: adOpened first, then adStarted.
							// Listeners that track either name see the ad open.
							initDispatcher.send(
									new CoronaRuntimeTask() {
										@Override
										public void executeUsing(CoronaRuntime runtime) {
											LuaState L = runtime.getLuaState();
											CoronaLua.newEvent( L, "ironSource" );
											
											L.pushString( "adOpened" );
											L.setField( -2, "phase" );
											
											L.pushString( "rewardedVideo" );
											L.setField( -2, "type" );
											
											L.pushBoolean( false );
											L.setField( -2, "isError" );
																	
											try {
												CoronaLua.dispatchEvent( L, initLis, 0 );
											}
											catch (Exception ignored) {
											}									
										}
									});

							initDispatcher.send(
								new CoronaRuntimeTask() {
									@Override
									public void executeUsing(CoronaRuntime runtime) {
										LuaState L = runtime.getLuaState();
										CoronaLua.newEvent( L, "ironSource" );
										
										L.pushString( "adStarted" );
										L.setField( -2, "phase" );
										
										L.pushString( "rewardedVideo" );
										L.setField( -2, "type" );
										
										L.pushBoolean( false );
										L.setField( -2, "isError" );
																
										try {
											CoronaLua.dispatchEvent( L, initLis, 0 );
										}
										catch (Exception ignored) {
										}									
									}
								});
						}

					    /**
						  * Invoked when the Ad failed to show
					      */
						@Override
						public void onAdShowFailed(final IronSourceError ironSourceError, final AdInfo adInfo) {
							initDispatcher.send(
									new CoronaRuntimeTask() {
										@Override
										public void executeUsing(CoronaRuntime runtime) {
											LuaState L = runtime.getLuaState();
											CoronaLua.newEvent( L, "ironSource" );
											
											L.pushString( ironSourceError.getErrorMessage() );
											L.setField( -2, "error" );
											
											L.pushBoolean( true );
											L.setField( -2, "isError" );
											
											// Rewarded-video show failures use phase adShowError,
											// not the adShowFailed used for interstitials.
											L.pushString( "adShowError" );
											L.setField( -2, "phase" );
											
											L.pushString( "rewardedVideo" );
											L.setField( -2, "type" );
																	
											try {
												CoronaLua.dispatchEvent( L, initLis, 0 );
											}
											catch (Exception ignored) {
											}									
										}
									});						
						}
					      /**
						  * Invoked when the video ad was clicked.
					      */
						@Override
						public void onAdClicked(final Placement placement, final AdInfo adInfo) {
							initDispatcher.send(
									new CoronaRuntimeTask() {
										@Override
										public void executeUsing(CoronaRuntime runtime) {
											LuaState L = runtime.getLuaState();
											CoronaLua.newEvent( L, "ironSource" );
											
											L.pushBoolean( false );
											L.setField( -2, "isError" );
											
											// Rewarded-video clicks are reported with phase
											// didClickRewardedVideo. The placement argument is not
											// copied into the event.
											L.pushString( "didClickRewardedVideo" );
											L.setField( -2, "phase" );
											
											L.pushString( "rewardedVideo" );
											L.setField( -2, "type" );
																	
											try {
												CoronaLua.dispatchEvent( L, initLis, 0 );
											}
											catch (Exception ignored) {
											}									
										}
									});						
						}

						/*
						  * Invoked when the user completed the video and should be rewarded. 
						  * @param placement - the Placement the user completed a video from.
						  */
						@Override
						public void onAdRewarded(final Placement placement, final AdInfo adInfo) {
							// With no placement or no reward name there is nothing to report, so
							// no adRewarded event is sent. The check runs in the callback, before
							// any task is queued.
							if (placement == null || placement.getRewardName() == null) return;

							initDispatcher.send(
								new CoronaRuntimeTask() {
									@Override
									public void executeUsing(CoronaRuntime runtime) {
										LuaState L = runtime.getLuaState();
										CoronaLua.newEvent( L, "ironSource" );
										
										// rewardAmount is pushed as an integer and rewardName as a
										// string, both read from the placement captured by this
										// callback.
										L.pushInteger( placement.getRewardAmount() );
										L.setField( -2, "rewardAmount" );

										L.pushString( placement.getRewardName() );
										L.setField( -2, "rewardName" );
										
										L.pushString( "adRewarded" );
										L.setField( -2, "phase" );
										
										L.pushString( "rewardedVideo" );
										L.setField( -2, "type" );

										L.pushBoolean( false );
										L.setField( -2, "isError" );
																
										try {
											CoronaLua.dispatchEvent( L, initLis, 0 );
										}
										catch (Exception ignored) {
										}									
									}
								});
						}

					      /**
						  * Invoked when the RewardedVideo ad view is about to be closed.
						  * Your activity will now regain its focus.
					      */
						@Override
						public void onAdClosed(final AdInfo adInfo) {
							// Closing also sends two events in order: adClosed, then adEnded.
							initDispatcher.send(
									new CoronaRuntimeTask() {
										@Override
										public void executeUsing(CoronaRuntime runtime) {
											LuaState L = runtime.getLuaState();
											CoronaLua.newEvent( L, "ironSource" );
											
											L.pushString( "adClosed" );
											L.setField( -2, "phase" );
											
											L.pushString( "rewardedVideo" );
											L.setField( -2, "type" );

											L.pushBoolean( false );
											L.setField( -2, "isError" );										
																	
											try {
												CoronaLua.dispatchEvent( L, initLis, 0 );
											}
											catch (Exception ignored) {
											}									
										}
									});
							initDispatcher.send(
								new CoronaRuntimeTask() {
									@Override
									public void executeUsing(CoronaRuntime runtime) {
										LuaState L = runtime.getLuaState();
										CoronaLua.newEvent( L, "ironSource" );
											
										L.pushString( "adEnded" );
										L.setField( -2, "phase" );
											
										L.pushString( "rewardedVideo" );
										L.setField( -2, "type" );

										L.pushBoolean( false );
										L.setField( -2, "isError" );										
																		
										try {
											CoronaLua.dispatchEvent( L, initLis, 0 );
										}
										catch (Exception ignored) {
										}									
									}
								});
							}
						});
          }
        });

			// init returns no values to Lua. Success or failure is reported only through events.
			return 0;
		}
	}

	// [Lua] load(type, [options])
	private class load implements NamedJavaFunction {

		@Override
		public String getName() {
			return "load";
		}

		@Override
		public int invoke(LuaState L) {
			// The first argument selects the ad type. Only banner and interstitial are handled,
			// and any other string returns with no action.
			String type = L.toString(1);

			if (type.equals("banner")) {
				// A fresh dispatcher for this call's Lua state. The banner listener set below
				// posts through it rather than through initDispatcher.
				final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher( L );
				// Fetch a reference to the event listener.
				final int listener = initLis;
				
				// A string placement option updates the static myplacement, and a boolean tablet
				// option updates isTablet. Absent options leave both values from earlier loads.
				if (L.isTable(2)) {
					L.getField(2, "placement");
					if (L.type(-1) == LuaType.STRING) {
						myplacement = L.toString(-1);
					}
					L.getField(2, "tablet");
					if (L.isBoolean(-1)) {
						isTablet = L.toBoolean(-1);
					}
					L.pop(1);
				}

				//Check if Banner is created otherwise create banner instance
				if(!didCreateBanner) {
					// isTablet matters only here, on the first load after start or after
					// destroyBanner. Changing tablet on later loads leaves an existing banner's
					// size as created.
					if(isTablet) {
						mIronSourceBannerLayout = IronSource.createBanner(CoronaEnvironment.getCoronaActivity(), ISBannerSize.LARGE);
					} else {
						mIronSourceBannerLayout = IronSource.createBanner(CoronaEnvironment.getCoronaActivity(), ISBannerSize.SMART);
					}
					didCreateBanner = true;
				}
				
				// Sets the banner listener responsible for the lifecycle of banner
				mIronSourceBannerLayout.setLevelPlayBannerListener(new LevelPlayBannerListener() {
					/**
					* Invoked when an ad has been successfully loaded.
					* @param adInfo  The info of the ad.
					*/
					@Override
					public void onAdLoaded(final AdInfo adInfo) {
						// Each load replaces the banner's listener, so banner events go to the
						// listener reference copied when the most recent load ran.
						dispatcher.send(new CoronaRuntimeTask() {
							@Override
							public void executeUsing(CoronaRuntime runtime) {
								// The flag is written inside the task on the runtime thread, the
								// same thread that runs isLoaded, so isLoaded sees it change
								// together with the adLoaded event.
								isBannerLoaded = true;
								LuaState L = runtime.getLuaState();
								CoronaLua.newEvent( L, "ironSource" );
								L.pushBoolean( false );
								L.setField( -2, "isError" );

								L.pushString( "adLoaded" );
								L.setField( -2, "phase" );
								
								L.pushString( "banner" );
								L.setField( -2, "type" );
								
								try {
									CoronaLua.dispatchEvent( L, listener, 0 );
								}
								catch (Exception ignored) {
								}
							}
						});
					}

					/**
					* Invoked when an ad request has failed.
					* @param ironSourceError the ironSourceError object
					*/
					@Override
					public void onAdLoadFailed(final IronSourceError ironSourceError) {
						dispatcher.send(new CoronaRuntimeTask() {
							@Override
							public void executeUsing(CoronaRuntime runtime) {
								LuaState L = runtime.getLuaState();
								CoronaLua.newEvent( L, "ironSource" );
								isBannerLoaded = false;

								L.pushBoolean( true );
								L.setField( -2, "isError" );

								// Banner load failures use the phase name adLoadedFailed and set
								// the flag read by isLoaded("banner") back to false.
								L.pushString( "adLoadedFailed" );
								L.setField( -2, "phase" );

								L.pushString( ironSourceError.getErrorMessage() );
								L.setField( -2, "error" );

								L.pushString( "banner" );
								L.setField( -2, "type" );

								try {
									CoronaLua.dispatchEvent( L, listener, 0 );
								}
								catch (Exception ignored) {
								}
							}
						});
					}

					/**
					 * Invoked when an ad has been clicked.
					 * @param adInfo  The info of the ad.
					 */
					@Override
					public void onAdClicked(final AdInfo adInfo) {
						dispatcher.send(new CoronaRuntimeTask() {
							@Override
							public void executeUsing(CoronaRuntime runtime) {
								LuaState L = runtime.getLuaState();
								CoronaLua.newEvent( L, "ironSource" );

								L.pushBoolean( false );
								L.setField( -2, "isError" );

								L.pushString( "adClicked" );
								L.setField( -2, "phase" );
								
								L.pushString( "banner" );
								L.setField( -2, "type" );
								
								try {
									CoronaLua.dispatchEvent( L, listener, 0 );
								}
								catch (Exception ignored) {
								}
							}
						});
          }

					/**
					 * Invoked when the ad made the user leave the application.
					 * @param adInfo  The info of the ad.
					 */
					@Override
					public void onAdLeftApplication(final AdInfo adInfo) {
						dispatcher.send(new CoronaRuntimeTask() {
							@Override
							public void executeUsing(CoronaRuntime runtime) {
								LuaState L = runtime.getLuaState();

								CoronaLua.newEvent( L, "ironSource" );
								L.pushBoolean( false );
								L.setField( -2, "isError" );

								L.pushString( "adLeftApplication" );
								L.setField( -2, "phase" );

								L.pushString( "banner" );
								L.setField( -2, "type" );

								try {
									CoronaLua.dispatchEvent( L, listener, 0 );
								}
								catch (Exception ignored) {
								}
							}
						});
					}

					/**
					 * Invoked when an ad has been customed presented
					 * @param adInfo  The info of the ad.
					 */
					@Override
					public void onAdScreenPresented(final AdInfo adInfo) {
						dispatcher.send(new CoronaRuntimeTask() {
							@Override
							public void executeUsing(CoronaRuntime runtime) {
								LuaState L = runtime.getLuaState();

								CoronaLua.newEvent( L, "ironSource" );
								L.pushBoolean( false );
								L.setField( -2, "isError" );

								L.pushString( "adScreenPresented" );
								L.setField( -2, "phase" );
								
								L.pushString( "banner" );
								L.setField( -2, "type" );
								
								try {
									CoronaLua.dispatchEvent( L, listener, 0 );
								}
								catch (Exception ignored) {
								}
							}
						});
          }

					/**
					 * Invoked when an ad has been customed dismissed
					 * @param adInfo  The info of the ad.
					 */
					@Override
					public void onAdScreenDismissed(final AdInfo adInfo) {
						dispatcher.send(new CoronaRuntimeTask() {
							@Override
							public void executeUsing(CoronaRuntime runtime) {
								LuaState L = runtime.getLuaState();
								CoronaLua.newEvent( L, "ironSource" );

								L.pushBoolean( false );
								L.setField( -2, "isError" );
										
								L.pushString( "adScreenDismissed" );
								L.setField( -2, "phase" );

								L.pushString( "banner" );
								L.setField( -2, "type" );

								try {
									CoronaLua.dispatchEvent( L, listener, 0 );
								}
								catch (Exception ignored) {
								}
							}
						});
          }
				});

				// Requests a banner with the placement from this load or an earlier one, or null
				// if none was ever given. Results arrive through the listener just set.
				IronSource.loadBanner(mIronSourceBannerLayout, myplacement);

				// Keep the banner hidden if hide() was called before this load
				if(mIronSourceBannerLayout != null) {
					if(isHidden) {
							Runnable runnable = new Runnable() {
							public void run() {
								mIronSourceBannerLayout.setVisibility(View.GONE);
							}
						};   
						// View changes must happen on the UI thread, so the visibility change is
						// posted to the activity instead of being made on the Lua thread.
						CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
						activity.runOnUiThread(runnable);
					}
				}
			}

			else if (type.equals("interstitial")) {
				// Interstitial results arrive through the LevelPlayInterstitialListener installed
				// by init, so init must have run for any load event to reach Lua.
				IronSource.loadInterstitial();
			}

			return 0;
		}
	}

	// [Lua] show(type, [options])
	private class show implements NamedJavaFunction {

		@Override
		public String getName() {
			return "show";
		}

		@Override
		public int invoke(LuaState L) {
			String type = L.toString(1);

			if (type.equals("banner")) {
				// myposition stays null unless a position option is given, and null selects the
				// bottom layout. Yposition keeps its -10000 default unless a number is given, and
				// it is read only for position "y".
				String myposition = null;
				int Yposition = -10000;

				if (L.isTable(2)) {
					L.getField(2, "position");
					// Lua treats numbers as strings too, so a numeric position first lands here as
					// text and is then overridden by the number check below. For position = 100
					// the result is myposition "y" and Yposition 100.
					if (L.isString(-1)){
						myposition = L.toString(-1);
					}
					if (L.isNumber(-1)){
						myposition = "y";
						Yposition = L.toInteger(-1);
					}
					L.pop(1);
				}

				// Cleared on the Lua thread before the UI task is posted. A hide task posted
				// earlier can still set it again before this task runs, which sends this task to
				// the else branch.
				isHidden = false;
				final String positionCopy = myposition;
				final int yPositionCopy = Yposition;
			
				Runnable runnable = new Runnable() {
					public void run() {
						// With the flag clear, the banner is placed afresh: layout params are
						// built from the position, the banner goes into rootLayout, and rootLayout
						// goes into the activity's content view.
						if (!isHidden) {
							FrameLayout coronaContent = (FrameLayout) CoronaEnvironment.getCoronaActivity().findViewById(android.R.id.content);
							coronaContent.getRootView();

							FrameLayout.LayoutParams layoutParams;
								
							// For top, the banner is aligned to the top edge. On Android 9 and
							// later the top margin is the display cutout's safe inset, so the
							// banner sits below a notch.
							if (positionCopy != null && positionCopy.equals("top")) {
								layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
								WindowManager.LayoutParams wattrs = CoronaEnvironment.getCoronaActivity().getWindow().getAttributes();
								if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)) {
									// layoutInDisplayCutoutMode and DisplayCutout exist only from
									// API 28, so this block is guarded by the SDK version check.
									wattrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
							
									WindowInsets insets = CoronaEnvironment.getCoronaActivity().getWindow().getDecorView().getRootView().getRootWindowInsets();
									DisplayCutout cutout = insets.getDisplayCutout();
									if (cutout != null) {
										layoutParams.topMargin = cutout.getSafeInsetTop();
									}
								}

							} else if (positionCopy != null && positionCopy.equals("y")) {
								layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
								// Converts the Corona content y to Android pixels and subtracts a
								// fixed 25 pixels. With no gravity, this margin places the
								// banner's top edge measured from the top of rootLayout.
								layoutParams.topMargin = CoronaEnvironment.getCoronaActivity().convertCoronaPointToAndroidPoint(0, yPositionCopy).y - 25;

							} else if (positionCopy != null && positionCopy.equals("bottomAboveNavigationBar")) {
								layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
								// The navigation bar height is cached in bottomNavBanner after the
								// first nonzero lookup.
								if (bottomNavBanner == 0) {
									bottomNavBanner = getSoftButtonsBarSizePort();
								}
								layoutParams.bottomMargin = bottomNavBanner;

							} else {
								// Any other value, including nil, "bottom" or an unknown string,
								// puts the banner at the bottom edge with no margin.
								layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
							}
							    
							// Detaching first lets the same banner view be added again with new
							// layout params. addView refuses a child that still has a parent.
							if (mIronSourceBannerLayout != null && mIronSourceBannerLayout.getParent() != null) {
								rootLayout.removeView(mIronSourceBannerLayout);
							}

							if (mIronSourceBannerLayout != null) {
								// Index 0 makes the banner the first child of rootLayout.
								rootLayout.addView(mIronSourceBannerLayout, 0, layoutParams);
							}

							// rootLayout is removed and then added back, so on each run of this
							// branch it ends up as the last child of the content view. A
							// FrameLayout draws its last child above the Corona views added before
							// it.
							if (rootLayout.getParent() != null) {
							coronaContent.removeView(rootLayout);
							}

							if (rootLayout.getParent() == null) {
							coronaContent.addView(rootLayout);
							}
							
							if (mIronSourceBannerLayout != null && mIronSourceBannerLayout.getParent() != null) {
								mIronSourceBannerLayout.setVisibility(View.VISIBLE);
							}
						} else {
							// Reached only when a hide task ran after isHidden was cleared. The
							// banner is made visible again in its current place without rebuilding
							// its layout.
							mIronSourceBannerLayout.setVisibility(View.VISIBLE);
						}
					}
				};
				
				CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
				activity.runOnUiThread(runnable);
			}

			else if (type.equals("interstitial")) {
				// A string placement option selects showInterstitial(placement). isPlacement stops
				// the placement-less call below from showing a second time.
				Boolean isPlacement = false;

				if (L.isTable(2)) {
					L.getField(2, "placement");
					if (L.type(-1) == LuaType.STRING) {
						IronSource.showInterstitial(L.toString(-1));
						isPlacement = true;
					}
					L.pop(1);
				}

				if (!isPlacement)
					IronSource.showInterstitial();
			}

			else if(type.equals("rewardedVideo")){
				// Same choice as for interstitials: a string placement uses
				// showRewardedVideo(placement), and otherwise the no-argument overload is called.
				Boolean isPlacement = false;

				if (L.isTable(2)) {
					L.getField(2, "placement");
					if (L.type(-1) == LuaType.STRING) {
						IronSource.showRewardedVideo(L.toString(-1));
						isPlacement = true;
					}
					L.pop(1);
				}

				if (!isPlacement)
					IronSource.showRewardedVideo();
			}

			else if(type.equals("offerwall")){
				Boolean isPlacement = false;
				if (L.isTable(2)) {
					L.getField(2, "placement");
					if (L.type(-1) == LuaType.STRING) {
						isPlacement = true;
					}
					L.pop(1);
				}
				if (isPlacement) { }
			}

			return 0;
		}
	}

	// [Lua] hide(type)
	private class hide implements NamedJavaFunction {
		@Override
		public String getName() {
			return "hide";
		}

		@Override
		public int invoke(LuaState L) {
			String type = L.toString(1);

			if (type.equals("banner")) {
				// Runs on the UI thread. isHidden is set only when a banner exists, so a hide
				// before the first load leaves it false and does not affect a later load.
				Runnable runnable = new Runnable() {
					public void run() {
						if(mIronSourceBannerLayout != null) {
							mIronSourceBannerLayout.setVisibility(View.GONE);
							isHidden = true;
						}
					}
				};
				CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
				activity.runOnUiThread(runnable);
			}
			else if (type.equals("interstitial")) {
	
			}

			return 0;
		}
	}

	// [Lua] isLoaded(type)
	private class isLoaded implements NamedJavaFunction {
		@Override
		public String getName() {
			return "isLoaded";
		}

		@Override
		public int invoke(LuaState L) {
			String type = L.toString(1);

			if (type.equals("banner")) {
				// Reports the flag kept by the banner listener rather than asking the SDK. It is
				// false before any banner load succeeds and after destroyBanner.
				L.pushBoolean(isBannerLoaded);
				return 1;
			}

			else if (type.equals("interstitial")) {
				// Interstitial and rewarded-video readiness are asked of the SDK directly at call
				// time.
				L.pushBoolean(IronSource.isInterstitialReady());
				return 1;
			}

			else if(type.equals("rewardedVideo")){
				L.pushBoolean(IronSource.isRewardedVideoAvailable());
				return 1;
			}

			else if(type.equals("offerwall")){
				L.pushBoolean(false);
				return 1;
			}

			// Unknown types return no values, which Lua sees as nil.
			return 0;
		}
	}

	// [Lua] setProperties(definitions)
	private class setProperties implements NamedJavaFunction { 

		@Override
		public String getName() {
			return "setProperties";
		} 

		@Override
		public int invoke(LuaState L) {
			// Non-table arguments are ignored. Each key is optional and is applied only when it
			// holds a string, with a pop after every getField to keep the table at index 1.
			if (L.isTable(1)) {

				// age is read but not applied
				L.getField(1, "age");
				LuaType ageType = L.type(-1);
				if(ageType == LuaType.NUMBER) {
				}
				L.pop(1);

				// internal (custom user id)
				L.getField(1, "dynamicUserId");
				if (L.type(-1) == LuaType.STRING) {
					IronSource.setDynamicUserId(L.toString(-1));
				}
				L.pop(1);

				// gender is read but not applied
				L.getField(1, "gender");
				LuaType genderType = L.type(-1);
				if (genderType == LuaType.STRING) {
				}
				L.pop(1);

				// Set userId
				L.getField(1, "userId");
				if (L.type(-1) == LuaType.STRING) {
					IronSource.setUserId(L.toString(-1));
				}
				L.pop(1);

				// Set mediationSegment
				L.getField(1, "mediationSegment");
				if (L.type(-1) == LuaType.STRING) {
					// Each call builds a new segment holding only this name and passes it to
					// IronSource.setSegment.
					IronSourceSegment segment = new IronSourceSegment();
					
					segment.setSegmentName(L.toString(-1));
					
					IronSource.setSegment(segment);
				}
				L.pop(1);

				// Set mediationType
				L.getField(1, "mediationType");
				if (L.type(-1) == LuaType.STRING) {
					IronSource.setMediationType(L.toString(-1));
				}
				L.pop(1);				 						
			}
			return 0;
		}
	}

	// [Lua] getRewardedVideoPlacementInfo
	private class getRewardedVideoPlacementInfo implements NamedJavaFunction {

		@Override
		public String getName() {
			return "getRewardedVideoPlacementInfo";
		}

		@Override
		public int invoke(LuaState L) {
			String placement = L.toString(1);

			// get the placement
			Placement supersonicPlacement = IronSource.getRewardedVideoPlacementInfo(placement);

			// set default values to 
			String rewardName = null;
			// These defaults stand when the SDK returns no placement. An unknown placement
			// therefore yields a table where rewardAmount and rewardName are both nil.
			int rewardAmount = 0;

			// check if returned placement is valid and update default values
			if (supersonicPlacement != null) {
				rewardName = supersonicPlacement.getRewardName();
				rewardAmount = supersonicPlacement.getRewardAmount();
			}

			// create return object 
			L.newTable(0, 3);

			// reward amount
			if (rewardAmount != 0) {
				// An amount of 0 is reported as nil, the same as a missing placement. For example,
				// a placement with amount 10 and name "coins" gives rewardAmount 10 and rewardName
				// "coins".
				L.pushInteger(rewardAmount);
			} else {
				L.pushNil();
			}
			L.setField(-2, "rewardAmount");

			// reward name
			if (rewardName != null) {
				L.pushString(rewardName);
			} else {
				L.pushNil();
			}
			L.setField(-2, "rewardName");

			// is capped
			L.pushBoolean(IronSource.isRewardedVideoPlacementCapped(L.toString(1)));
			// The capped flag is queried separately with the same first argument, and it is set
			// even when no placement info was found.
			L.setField(-2, "isRewardedVideoPlacementCapped");

			// Returns the single table built above. Its nil fields are simply absent when read
			// from Lua.
			return 1;
		}
	}

	// [Lua] getOfferwallCredits(listener)
	private class getOfferwallCredits implements NamedJavaFunction {

		@Override
		public String getName() {
			return "getOfferwallCredits";
		}

		@Override
		public int invoke(LuaState L) {
			return 0;
		}
	}

	// [Lua] getSize()
	private class getSize implements NamedJavaFunction {
		@Override
		public String getName() {
			return "getSize";
		}

		@Override
		public int invoke(LuaState L) {
			
			// With no banner the function returns no values, so Lua receives nil for both height
			// and width.
			if(mIronSourceBannerLayout !=null){
				 //Maximum height of content visible on screen. Read-only.
				L.getGlobal("display");
				// Reads display.actualContentHeight and display.actualContentWidth from Lua. The
				// values pushed here stay on the stack, but only the two numbers pushed last are
				// returned.
				L.pushString("actualContentHeight");
				L.getTable(-2);
				actualHeight = L.toNumber(-1);

				L.getGlobal("display");
				L.pushString("actualContentWidth");
				L.getTable(-2);
				actualWidth = L.toNumber(-1);
				
				//Number of physical pixels on either side along the Y and X axes of the device. Read-only.
				DisplayMetrics displayMetrics = new DisplayMetrics();
				// heightPixels and widthPixels give the screen size in pixels. The ratio of
				// content size to pixel size converts pixels into Corona content units.
				CoronaEnvironment.getCoronaActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				int realHeight = displayMetrics.heightPixels;
				int realWidth  = displayMetrics.widthPixels;

				final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

				// The height comes from a fixed banner height in dp, 90 for tablet banners and 50
				// otherwise, rather than from the measured view height.
				if(isTablet) {
					storeHeight = 90;
				} else {
					DisplayMetrics displayMetricsStatus = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetricsStatus);
					int realHeightStatus = displayMetricsStatus.heightPixels;					
					if(realHeightStatus <= 720) {
						storeHeight = 50;
					} else if(realHeightStatus > 720) {
						storeHeight = 50;
					}
				}
				
				// Height = content units per pixel × dp height × density. For example,
				// actualHeight 480, realHeight 1920, storeHeight 50 and density 3 give 480 / 1920
				// × 50 × 3 = 37.5.
				L.pushNumber((actualHeight/realHeight) * storeHeight * displayMetrics.density);
				// Width converts the banner view's measured pixel width the same way: 320 content
				// units across 1080 pixels with a 1080-pixel banner give 320. The view width is 0
				// until the banner has been laid out.
				L.pushNumber((actualWidth/realWidth) *(mIronSourceBannerLayout.getWidth()));
			
				// Height is returned first, then width.
				return 2;
			}

			return 0;
		}
	}

	// [Lua] getAdId()
	private class getAdId implements NamedJavaFunction {

		@Override
		public String getName() {
			return "getAdId";
		}

		@Override
		public int invoke(LuaState L) {
			AdvertisingIdClient.Info adInfo = null;
			try {
				// getAdvertisingIdInfo blocks while it contacts Google Play services, and it runs
				// here on the Lua thread, so the Lua call waits for it.
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(CoronaEnvironment.getApplicationContext());
			} catch (IOException exception) {
				// Unrecoverable error connecting
			} catch (GooglePlayServicesNotAvailableException exception) {
				// Google Play services is not available
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesRepairableException e) {
				e.printStackTrace();
			}
			// Each caught failure leaves adInfo null, and Lua then receives nil instead of an id
			// string.
			if (adInfo != null) {
				L.pushString(adInfo.getId());
			} else {
				L.pushNil();
			}
			return 1;
		}
	}

	// [Lua] destroyBanner()
	private class destroyBanner implements NamedJavaFunction {
		@Override
		public String getName() {
			return "destroyBanner";
		}

		@Override
		public int invoke(LuaState L) {
			if (mIronSourceBannerLayout != null) {
				// The layout reference and the loaded flag are cleared at once, so show, isLoaded
				// and getSize no longer find the banner. Resetting didCreateBanner makes the next
				// banner load create a fresh layout.
				final IronSourceBannerLayout destroyedBanner = mIronSourceBannerLayout;
				mIronSourceBannerLayout = null;
				isBannerLoaded = false;
				didCreateBanner = false;
				Runnable runnable = new Runnable() {
					public void run() {
						// Uses the captured reference because the field was already set to null on
						// the Lua thread before this task runs. Destruction and view removal both
						// happen on the UI thread.
						IronSource.destroyBanner(destroyedBanner);
						
						// Detach the destroyed banner from rootLayout (its host view)
						rootLayout.removeView(destroyedBanner);
					}
				};
				CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
				activity.runOnUiThread(runnable);
			}
			// When no banner exists the call has no effect and returns nothing.
			return 0;
		}
	}

	private class debugMode implements NamedJavaFunction {
		@Override
		public String getName() {
			return "debugMode";
		}

		@Override
		public int invoke(LuaState L) {
			// Runs the SDK's integration check against the Corona activity. Its findings go to the
			// SDK's log output, and nothing is returned to Lua.
			IntegrationHelper.validateIntegration(CoronaEnvironment.getCoronaActivity());
			return 0;
		}
	}

	//[Lua] setFBTrackingEnabled
	private class setFBTrackingEnabled implements NamedJavaFunction {

		@Override
		public String getName() {
			return "setFBTrackingEnabled";
		}

		@Override
		public int invoke(LuaState L) {
			return 0;
		}
	}

	//[Lua] setMetaData
	private class setMetaData implements NamedJavaFunction {

		@Override
		public String getName() {
			return "setMetaData";
		}

		@Override
		public int invoke(LuaState L) {
			// Both arguments are read with toString, so a number reaches the SDK as its string
			// form and nil becomes null.
			String key = L.toString(1);
			String value = L.toString(2);
			
			IronSource.setMetaData(key, value);
			return 0;
		}
	}

	// Mics

	//Get string from Lua
    static String getStringFrom(LuaState L, int index) {
        String data;
        // Numbers are formatted through Java's double conversion, so 5 becomes "5.0" and 0.5
        // becomes "0.5". Every other type goes through L.toString.
        LuaType dataType = L.type(index);
        switch (dataType) {
            case NUMBER:
                data = String.valueOf(L.toNumber(index));
                break;
            default:
                data = L.toString(index);
        }
        return data;
    }

	// SoftButtonBar function
	public static int getSoftButtonsBarSizePort() {
		Resources resources = CoronaEnvironment.getApplicationContext().getResources();
		// Looks up the framework dimension named navigation_bar_height. getIdentifier returns 0
		// when no such resource exists, and the height is then reported as 0.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			// The value is the resource's size in pixels, whether or not the bar is currently on
			// screen.
			return  resources.getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	// SoftButtonBar function
	public boolean isNavigationBarAvailable() {
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
		// A device missing a hardware back key or a hardware home key is treated as having an
		// on-screen navigation bar. Only a device with both keys gives false.
		if(!hasBackKey || !hasHomeKey) {
			return true;
		} else {
			return false;
		}
	}
}
