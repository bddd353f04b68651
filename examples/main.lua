-- The example game: it uses each plugin the way a game does.

local amplitude = require "plugin.amplitude"

local function amplitudeListener( event )
	print( "amplitude event: " .. tostring( event.message ) )
end

amplitude.init( { appID = "example-app-id", listener = amplitudeListener } )
amplitude.logEvent( { eventName = "level_start", params = '{"level":3,"mode":"arcade"}' } )
amplitude.logEvent( { eventName = "game_open" } )
amplitude.logRevenue( { identifier = "coins_100", price = 4.99, purchaseData = '{"orderId":"GPA.1234"}', purchaseSignature = "c2lnbmF0dXJl" } )
print( "amplitude: initialised, two events and a revenue logged" )

local crashlytics = require "plugin.firebaseCrashlytics"

local function crashlyticsListener( event )
	print( "firebaseCrashlytics event: type=" .. tostring( event.type ) .. " error=" .. tostring( event.error ) )
end

crashlytics.init( crashlyticsListener )
crashlytics.addLog( "main menu opened" )
crashlytics.setUserIdentifier( "player-42" )
crashlytics.setUserName( "Ada" )
crashlytics.setUserEmail( "ada@example.com" )
crashlytics.setStringValue( "level", "forest" )
crashlytics.setIntValue( "coins", 120 )
crashlytics.setFloatValue( "progress", 0.75 )
crashlytics.setBoolValue( "tutorialDone", true )
crashlytics.recordError( "Inventory full", 7, {
	{ declaringClass = "Inventory", methodName = "addItem", fileName = "inventory.lua", lineNumber = 31 },
	{ declaringClass = "Game", methodName = "onPickup", fileName = "main.lua", lineNumber = 88 },
} )
print( "firebaseCrashlytics: initialised, logs, keys and an error recorded" )

local ironSource = require "plugin.ironSource"

local function describe( event )
	local parts = {}
	for key, value in pairs( event ) do
		parts[#parts + 1] = key .. "=" .. tostring( value )
	end
	table.sort( parts )
	return table.concat( parts, " " )
end

local function showBanner()
	ironSource.show( "banner", { position = "top" } )
	ironSource.show( "banner", { position = 120 } )
	ironSource.show( "banner", { position = "bottomAboveNavigationBar" } )
	print( "ironSource banner size:", ironSource.getSize() )
	ironSource.hide( "banner" )
	for _, adType in ipairs( { "banner", "interstitial", "rewardedVideo", "offerwall" } ) do
		print( "ironSource isLoaded " .. adType .. ":", ironSource.isLoaded( adType ) )
	end
	ironSource.destroyBanner()
end

local function ironSourceListener( event )
	print( "ironSource event: " .. describe( event ) )
	if event.phase == "init" then
		ironSource.setProperties( { userId = "player-42", dynamicUserId = "session-7", mediationSegment = "whales", mediationType = "Corona" } )
		ironSource.setMetaData( "is_test_suite", "enable" )
		ironSource.load( "interstitial" )
	elseif event.type == "interstitial" and event.phase == "adReady" then
		ironSource.show( "interstitial", { placement = "Main_Menu" } )
	elseif event.type == "interstitial" and event.phase == "adClosed" then
		local info = ironSource.getRewardedVideoPlacementInfo( "Extra_Life" )
		print( "ironSource placement Extra_Life: " .. describe( info ) )
		ironSource.show( "rewardedVideo", { placement = "Extra_Life" } )
	elseif event.type == "rewardedVideo" and event.phase == "adEnded" then
		ironSource.load( "banner", { placement = "Game_Bottom", tablet = false } )
	elseif event.type == "banner" and event.phase == "adLoaded" then
		showBanner()
	end
end

ironSource.init( ironSourceListener, { androidAppKey = "example-app-key", GDPR = true, clientSideCallback = true } )
print( "ironSource advertising id:", ironSource.getAdId() )
ironSource.debugMode()

-- Last: a named function fails; the engine hands the error to the plugin's error handler.
local function openChest( chest )
	return chest.contents
end
openChest( nil )
