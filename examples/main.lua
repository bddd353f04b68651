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
