/*
 * Connects a Corona Lua app to the Amplitude analytics SDK on Android. When Lua loads the plugin,
 * invoke registers five named functions, and each wrapper class forwards its call to a matching
 * method. Each method reads fields from a Lua table at the top of the stack and then calls the
 * shared Amplitude instance. Only init initializes that instance, which the logging methods then
 * use. init stores a Lua listener reference in fListener, dispatchEvent uses it on the runtime
 * thread, and onExiting releases it.
 */
package plugin.amplitude;

import android.content.Context;
import android.util.Log;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Revenue;
import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the plugin entry point through JavaFunction, and as a runtime listener so it can
 * release the stored Lua reference when the runtime exits.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

// This corresponds to the event name, e.g. [Lua] event.name
private static final String EVENT_NAME = "pluginamplitudeevent";
private static final String EVENT_TAG = "CoronaAmplitude";

/**
 * Registry reference to the listener function passed to init. REFNIL means no listener is stored.
 */
private int fListener = CoronaLua.REFNIL;

public LuaLoader() {
	// Registering in the constructor is what makes the runtime call onExiting on this instance.
	CoronaEnvironment.addRuntimeListener(this);
}

@Override
public int invoke(LuaState L) {
	NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
		new InitWrapper(), new LogEventWrapper(), new LogRevenueWrapper(),
		new DisableSDKCollectionWrapper(), new EnableSDKCollectionWrapper()
	};

	// Argument 1 is the library name given by require. register fills a table of that name with
	// the five functions and leaves it on the stack, which is why invoke returns 1.
	String libName = L.toString( 1 );
	L.register(libName, luaFunctions);

	return 1;
}

@Override
public void onLoaded(CoronaRuntime runtime) {
}

@Override
public void onStarted(CoronaRuntime runtime) {
}

@Override
public void onSuspended(CoronaRuntime runtime) {
}

@Override
public void onResumed(CoronaRuntime runtime) {
}

@Override
public void onExiting(CoronaRuntime runtime) {
	// Resetting to REFNIL after deleting keeps a later init from freeing the same reference a
	// second time.
	CoronaLua.deleteRef(runtime.getLuaState(), fListener);
	fListener = CoronaLua.REFNIL;
}

public void dispatchEvent(final String message) {
	final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

	// The event is built inside a task sent to the runtime's dispatcher, so the Lua state is used
	// from the runtime's own thread and not the caller's. Delivery is therefore deferred.
	activity.getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
		@Override
		public void executeUsing(CoronaRuntime runtime) {
			LuaState L = runtime.getLuaState();

			// newEvent pushes a table whose name field is EVENT_NAME. The message field is added
			// to that table, so the listener receives event.name and event.message.
			CoronaLua.newEvent(L, EVENT_NAME);

			L.pushString(message);
			L.setField(-2, "message");

			try {
				// Any exception raised while calling the listener is swallowed here, so a failing
				// listener does not break the task.
				CoronaLua.dispatchEvent(L, fListener, 0);
			}
			catch (Exception ignored) {
			}
		}
	});
}

/**
 * Each wrapper only binds the Lua-visible name returned by getName to one of the methods below.
 */
private class InitWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        @Override
		public int invoke( LuaState L ) {
		return init( L );
	}
}

private class LogEventWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "logEvent";
        }

        @Override
		public int invoke( LuaState L ) {
		return logEvent( L );
	}
}

private class LogRevenueWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "logRevenue";
        }

        @Override
		public int invoke( LuaState L ) {
		return logRevenue( L );
	}
}

private class DisableSDKCollectionWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "disableSDKCollection";
        }

        @Override
		public int invoke( LuaState L ) {
		return disableSDKCollection( L );
	}
}

private class EnableSDKCollectionWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "enableSDKCollection";
        }

        @Override
		public int invoke( LuaState L ) {
		return enableSDKCollection( L );
	}
}

public int init( LuaState L ) {
	String appID = null;

	Log.d( EVENT_TAG, "init lua -> java called");
	Log.d( EVENT_TAG, "Check for activity");

	// Index -1 is the last argument, so the options table must be passed last. With any other
	// type, appID stays null and the method returns without touching the SDK. Each getField pushes
	// one value, and the matching pop restores the stack so that -1 again refers to the table.
	if ( L.isTable( -1 ) ) {
		L.getField( -1, "appID" );
		if ( L.isString( -1 ) ) {
			appID = L.checkString( -1 );
		} else {
			System.out.println( "Error: appID string expected, got " + L.typeName( -1 ) );
		}
		L.pop( 1 );

		L.getField( -1, "listener" );
		// The listener is stored even if appID turns out to be missing. The one from an earlier
		// init is released first.
		CoronaLua.deleteRef( L, fListener );
		if ( CoronaLua.isListener( L, -1, "amplitude" ) ) {
			// Set the Corona listener
			fListener = CoronaLua.newRef( L, -1 );
		} else {
			fListener = CoronaLua.REFNIL;
		}
		L.pop( 1 );
	}

	// Example: init{listener=f} without an appID stores f but skips SDK initialization.
	if ( appID == null ) {
		return 0;
	}

	// Fetch the current corona activity 
	final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
	if ( coronaActivity == null ) {
		return 0;
	}
    // Fetch application context for SDK init call
	final Context applicationContext = coronaActivity.getApplicationContext();

	// Call amplitude SDK to init application
	Log.d( EVENT_TAG, "activity found - amplitude call init now");
	// Uses the application context rather than the activity for initialize, and enables foreground
	// tracking through the Application object.
	Amplitude.getInstance().initialize(applicationContext, appID).enableForegroundTracking(coronaActivity.getApplication());
	Log.d( EVENT_TAG, "amplitude init was called");

	return 0;
}

// Single key/value variant of logEvent, not registered with Lua
public int logEventOld( LuaState L ) {
	// With the empty default, a missing or non-string eventName skips the SDK call entirely.
	String eventName = "";
	String key = null;
	String value = null;

	Log.d( EVENT_TAG, "logEvent lua -> java called");
	Log.d( EVENT_TAG, "amplitude calling logEvent now ");

	if ( L.isTable( -1 ) ) {
		// event name 
		L.getField( -1, "eventName" );
		if ( L.isString( -1 ) ) {
			eventName = L.checkString( -1 );
		} else {
			System.out.println( "Error: eventName string expected, got " + L.typeName( -1 ) );
		}
		L.pop( 1 );

		// Check and get optional property key 
		L.getField( -1, "key" );
		if ( L.isString( -1 ) ) {
			key = L.checkString( -1 );
		}
		L.pop( 1 );

		// Check and get optional property value 
		L.getField( -1, "value" );
		if ( L.isString( -1 ) ) {
			value = L.checkString( -1 );
		}
		L.pop( 1 );
	}

	// Send the log event on to Amplitude
	if (eventName != null && !eventName.isEmpty()) {
		// A key without a value still uses the properties overload, sending an empty JSONObject. A
		// value without a key is dropped.
		if (key != null) {
			JSONObject params = new JSONObject();
			if (value != null) {
				try {
					Log.d( EVENT_TAG, "params: " + key + " = " + value);
					params.put(key, value);
				} catch ( JSONException ignored ) {
				}
			}
			Log.d( EVENT_TAG, "amplitude logEvent with properties was called for: " + eventName);
			Amplitude.getInstance().logEvent(eventName, params);
		} else {
			Log.d( EVENT_TAG, "amplitude logEvent was called with: " + eventName);
			Amplitude.getInstance().logEvent(eventName);
		}
	}

	Log.d( EVENT_TAG, "amplitude logEvent was called");

	return 0;
}
	
public int logEvent( LuaState L ) {
	String eventName = "";
	String eventBody = null;

	Log.d( EVENT_TAG, "logEvent lua -> java called");
	Log.d( EVENT_TAG, "amplitude calling logEvent now ");

	if ( L.isTable( -1 ) ) {
		// event name 
		L.getField( -1, "eventName" );
		if ( L.isString( -1 ) ) {
			eventName = L.checkString( -1 );
		} else {
			System.out.println( "Error: eventName string expected, got " + L.typeName( -1 ) );
		}
		L.pop( 1 );

		// Check and get optional argument 
		L.getField( -1, "params" );
		// params has to be a JSON string, not a Lua table. Any other type is ignored, and the
		// event is logged without properties.
		if ( L.isString( -1 ) ) {
			eventBody = L.checkString( -1 );
		}
		L.pop( 1 );
	}

	// Send the log event on to Amplitude
	if (eventName != null && !eventName.isEmpty()) {
		if (eventBody != null) {
			JSONObject params = new JSONObject();
			try {
				// If parsing fails, params keeps the empty object created above, so the event is
				// still sent with no properties. Example: "{\"level\":3}" sends level=3, while
				// "oops" logs the error and sends none.
				params = new JSONObject(eventBody);
			} catch ( JSONException e ) {
				Log.d( "Error", e.toString() );
			}
            	Log.d( EVENT_TAG, "amplitude logEvent with properties was called for: " + eventName);
			Amplitude.getInstance().logEvent(eventName, params);
		} else {
            	Log.d( EVENT_TAG, "amplitude logEvent was called with: " + eventName);
			Amplitude.getInstance().logEvent(eventName);
		}
	}

	Log.d( EVENT_TAG, "amplitude logEvent was called");
	
	return 0;
}

public int logRevenue( LuaState L ) {
	String productId = null;
	// Defaults used when fields are absent: price 0.0, and quantity 1, since no field is read for
	// quantity.
	double price = 0.0;
	int quantity = 1;
	String purchaseData = null;
	String purchaseSignature = null;
	
	Log.d( EVENT_TAG, "logRevenue lua -> java called");
	Log.d( EVENT_TAG, "amplitude calling logRevenue now ");

	if ( L.isTable( -1 ) ) {
		// identifier 
		L.getField( -1, "identifier" );
		if ( L.isString( -1 ) ) {
			productId = L.checkString( -1 );
		} else {
			System.out.println( "Error: identifier string expected, got " + L.typeName( -1 ) );
		}
		L.pop( 1 );

		// price
		L.getField( -1, "price" );
		if ( L.isString( -1 ) ) {
			price = L.checkNumber( -1 );
		} else {
			System.out.println( "Error: price number expected, got " + L.typeName( -1 ) );
		}
		L.pop( 1 );

		// Check optional purchase data 
		L.getField( -1, "purchaseData" );
		if ( L.isString( -1 ) ) {
			purchaseData = L.checkString( -1 );
		} else {
			System.out.println( "Error: purchaseData string expected, got " + L.typeName( -1 ) );
		}
		L.pop( 1 );

		// Check optional purchase signature
		L.getField( -1, "purchaseSignature" );
		if ( L.isString( -1 ) ) {
			purchaseSignature = L.checkString( -1 );
		} else {
			System.out.println( "Error: purchaseSignature string expected, got " + L.typeName( -1 ) );
		}
		L.pop( 1 );
	}

	// The revenue is built and sent even when the argument is not a table or identifier is
	// missing. In that case productId is null and price is 0.0.
	Revenue revenueInstance = new Revenue().setProductId(productId).setPrice(price).setQuantity(quantity);
	// A receipt is attached only when both purchaseData and purchaseSignature are non-empty
	// strings. Either one alone is ignored.
	if (purchaseData != null && !purchaseData.isEmpty() && purchaseSignature != null && !purchaseSignature.isEmpty()) {
                Log.d( EVENT_TAG, "amplitude logRevenueV2 add receipt");
		revenueInstance.setReceipt(purchaseData, purchaseSignature);
	}
	
	// Send the log event on to Amplitude
	Amplitude.getInstance().logRevenueV2(revenueInstance);

	Log.d( EVENT_TAG, "amplitude logRevenueV2 was called");
	
	return 0;
}

public int disableSDKCollection( LuaState L ) {
	// Returns early without logging when no Corona activity exists. Both this method and the next
	// push no results to Lua.
	if ( CoronaEnvironment.getCoronaActivity() == null ) {
		return 0;
	}
	Log.d( EVENT_TAG, "amplitude disableSDKCollection called");
	return 0;
}

public int enableSDKCollection( LuaState L ) {
	if ( CoronaEnvironment.getCoronaActivity() == null ) {
		return 0;
	}
	Log.d( EVENT_TAG, "amplitude enableSDKCollection called");
	return 0;
}

}
