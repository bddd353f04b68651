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

-- Last: a named function fails; the engine hands the error to the plugin's error handler.
local function openChest( chest )
	return chest.contents
end
openChest( nil )
