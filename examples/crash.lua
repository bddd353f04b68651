-- sendCrash crashes the game on the UI thread.
local crashlytics = require "plugin.firebaseCrashlytics"
crashlytics.init( function( event ) print( "firebaseCrashlytics event: " .. tostring( event.error ) ) end )
crashlytics.addLog( "about to crash" )
crashlytics.sendCrash( "Crash test from Lua" )
