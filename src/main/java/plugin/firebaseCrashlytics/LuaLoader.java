package plugin.firebaseCrashlytics;

import android.util.Log;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
	private LuaState myL;
	private int fListener = CoronaLua.REFNIL;

	public LuaLoader() {
		CoronaEnvironment.addRuntimeListener( this );
	}

	@Override
	public int invoke(LuaState L) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new init(),
				new addLog(),
				new setUserIdentifier(),
				new setUserName(),
				new setUserEmail(),
				new sendCrash(),
				new setStringValue(),
				new setIntValue(),
				new setFloatValue(),
				new setBoolValue(),
				new recordError()
		};
		String libName = L.toString( 1 );
		// Registers the functions under the name passed as argument 1 and returns the resulting
		// table to Lua.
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
		// Releases the listener reference on exit and marks it unset.
		CoronaLua.deleteRef( runtime.getLuaState(), fListener );
		fListener = CoronaLua.REFNIL;
	}

	@SuppressWarnings("unused")
	static String getStringFrom (LuaState luaState, int index) {
		LuaType type = luaState.type(index);
		String out = "";
		switch (type) {
			case NUMBER:
				out = String.valueOf(luaState.toNumber(index));
				break;
			default:
				out = luaState.toString(index);
				break;
		}
		return out;
	}

	// [Lua] init( )
	private class init implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState L) {
			final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);
			if ( CoronaLua.isListener( L, 1, "firebaseCrashlytics" ) ) {
				CoronaLua.deleteRef( L, fListener );
				fListener = CoronaLua.newRef( L, 1 );
			}
			// If both arguments are listeners, the second one replaces the first reference, which
			// is released, as is the one from an earlier init.
			if ( CoronaLua.isListener( L, 2, "firebaseCrashlytics" ) ) {
				CoronaLua.deleteRef( L, fListener );
				fListener = CoronaLua.newRef( L, 2 );
			}
			// Firebase is set up only when no app exists yet, so calling init again skips the
			// options file.
			if (FirebaseApp.getApps(CoronaEnvironment.getCoronaActivity()).isEmpty()) {
				if(getFirebaseOptions() != null){
					FirebaseApp.initializeApp(CoronaEnvironment.getApplicationContext(), getFirebaseOptions());
					FirebaseApp.initializeApp(CoronaEnvironment.getCoronaActivity());
				} else {
					System.out.println("ERROR: could not find google-services.json");
					// This returns before collection is enabled and before the Lua error handler
					// is installed.
					return 0;
				}
			}
			FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

			CoronaEnvironment.setLuaErrorHandler(
					new JavaFunction() {
						@Override
						public int invoke(LuaState L) {
							// Every Lua error is recorded twice: once with the raw text here and
							// once below with the parsed message and a one-frame stack.
							FirebaseCrashlytics.getInstance().recordException(new Exception(L.toString(1)));

							String errorString = L.toString(1);
							String logMessage = L.toString(2);
							// Message text sits between the "file:line:" prefix, when there is one,
							// and the stack traceback. For a message shaped like "main.lua:12:
							// attempt to index nil\nstack traceback:\n\tin function 'foo'", the
							// text before "stack traceback:" without its prefix and newlines is
							// "attempt to index nil". error() or error("text", 0) give no prefix.
							Matcher prefix = Pattern.compile("[^:]*:\\d+:\\s*").matcher(logMessage);
							boolean hasPrefix = prefix.lookingAt();
							String correctMessage = logMessage.substring(hasPrefix ? prefix.end() : 0).split("stack traceback:")[0].replaceAll("[\n\r]","");
							// With the same example, splitting on ":" gives "main.lua" and "12",
							// so lineNum is 12 and fileName is the last "/" segment, "main.lua".
							// Without a prefix both are unknown: -1 and null.
							String[] pathAndLine = logMessage.split(":");
							int lineNum = hasPrefix ? Integer.parseInt(pathAndLine[1]) : -1;
							String[] fileNameArray = pathAndLine[0].split("/");
							String fileName = hasPrefix ? fileNameArray[fileNameArray.length-1] : null;
							// The text after the first "in function " is "'foo'...", and element 1
							// of splitting it on a quote is foo. An anonymous function
							// ("in function <main.lua:3>") or the main chunk has no name: "?".
							String[] functionFrame = logMessage.split("in function\\s+", 2);
							String methodName = functionFrame.length > 1 && functionFrame[1].startsWith("'") ? functionFrame[1].split("'")[1] : "?";
							Exception e = new Exception(correctMessage);
							StackTraceElement[] elements = { new StackTraceElement("Corona", methodName, fileName, lineNum) };
							e.setStackTrace(elements);
							FirebaseCrashlytics.getInstance().recordException(e);

							// The event is built and dispatched on the Corona runtime thread.
							// Exceptions from the listener are swallowed so error reporting cannot
							// fail in turn.
							dispatcher.send(new CoronaRuntimeTask() {
								@Override
								public void executeUsing(CoronaRuntime runtime) {
									LuaState L = runtime.getLuaState();
									CoronaLua.newEvent( L, "firebaseCrashlytics" );

									L.pushString( errorString );
									L.setField( -2, "error" );

									L.pushString( "error" );
									L.setField( -2, "type" );

									try {
										CoronaLua.dispatchEvent( L, fListener, 0 );
									}
									catch (Exception ignored) {
									}
								}
							} );
							return 0;
						}
					});
			return 0;
        }
    }


	private class addLog implements NamedJavaFunction {
		@Override
		public String getName() {
			return "addLog";
		}
		
		@Override
		public int invoke(LuaState L) {
			FirebaseCrashlytics.getInstance().log(L.toString(1));
			return 0;
		}
	}

	private class setUserIdentifier implements NamedJavaFunction {
		@Override
		public String getName() {
			return "setUserIdentifier";
		}
		
		@Override
		public int invoke(LuaState L) {
			FirebaseCrashlytics.getInstance().setUserId(L.toString(1));
			return 0;
		}
	}

	 private class setUserName implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setUserName";
        }
        
        @Override
        public int invoke(LuaState L) {
            // Stored as a custom key, not as the Crashlytics user id.
            FirebaseCrashlytics.getInstance().setCustomKey("username", L.toString(1));
            return 0;
        }
    }

    private class setUserEmail implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setUserEmail";
        }
        
        @Override
        public int invoke(LuaState L) {
            FirebaseCrashlytics.getInstance().setCustomKey("email", L.toString(1));
            return 0;
        }
    }

	private class sendCrash implements NamedJavaFunction {
		@Override
		public String getName() {
			return "sendCrash";
		}

		@Override
		public int invoke(LuaState L) {
			final String myString = L.toString(1);

			CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Throwing on the UI thread crashes the app, which Crashlytics reports as an
					// uncaught exception. invoke has already returned 0 by then.
					throw new RuntimeException(myString);
				}
			});
			return 0;
		}
	}

	private class setStringValue implements NamedJavaFunction {
		@Override
		public String getName() {
			return "setStringValue";
		}

		@Override
		public int invoke(LuaState L) {
			FirebaseCrashlytics.getInstance().setCustomKey(L.toString(1), L.toString(2));
			return 0;
		}
	}

	private class setIntValue implements NamedJavaFunction {
		@Override
		public String getName() {
			return "setIntValue";
		}

		@Override
		public int invoke(LuaState L) {
			FirebaseCrashlytics.getInstance().setCustomKey(L.toString(1), L.toInteger(2));
			return 0;
		}
	}

	private class setFloatValue implements NamedJavaFunction {
		@Override
		public String getName() {
			return "setFloatValue";
		}

		@Override
		public int invoke(LuaState L) {
			// The Lua number is narrowed from double to float.
			FirebaseCrashlytics.getInstance().setCustomKey(L.toString(1), (float)L.toNumber(2));
			return 0;
		}
	}

	private class setBoolValue implements NamedJavaFunction {
		@Override
		public String getName() {
			return "setBoolValue";
		}

		@Override
		public int invoke(LuaState L) {
			FirebaseCrashlytics.getInstance().setCustomKey(L.toString(1), L.toBoolean(2));
			return 0;
		}
	}

	private class recordError implements NamedJavaFunction {
		@Override
		public String getName() {
			return "recordError";
		}

		@Override
		public int invoke(LuaState L) {
			// toNumber returns a double, so recordError("Boom", 7) gives the message "Code:7.0,
			// Description:Boom".
			Exception e = new Exception("Code:"+L.toNumber(2)+", Description:"+L.toString(1));

			if(L.type(3) == LuaType.TABLE){
				// has table
				StackTraceElement[] elements = new StackTraceElement[L.length(3)];

				// Each entry in argument 3 must be a table with declaringClass, methodName,
				// fileName and lineNumber. An empty table yields an empty stack trace.
				int len = elements.length;
				if(len > 0){
					for (int i = 1; i <= len; i++) {
						L.rawGet(3, i);

						// Each field is popped straight after reading it, so index -1 keeps
						// pointing at the current entry.
						L.getField(-1, "declaringClass");
						String declaringClass = L.toString(-1);
						L.pop(1);

						L.getField(-1, "methodName");
						String methodName = L.toString(-1);
						L.pop(1);

						L.getField(-1, "fileName");
						String fileName = L.toString(-1);
						L.pop(1);

						L.getField(-1, "lineNumber");
						int lineNumber = L.toInteger(-1);
						L.pop(1);

						elements[i-1] = new StackTraceElement(declaringClass, methodName, fileName, lineNumber);
						// The entry itself is popped too, so the stack does not grow with the table.
						L.pop(1);
					}
				}

				e.setStackTrace(elements);
			}

			Log.e("run13123", "helo123 //"+FirebaseCrashlytics.getInstance().toString());

			FirebaseCrashlytics.getInstance().recordException(e);

			return 0;
		}
	}

	class MyException extends Exception {
		int id;

		public MyException(int ID) {
			id = ID;
		}

		public String toString() {
			return "CustomException Solar2d";
		}
	}

	public FirebaseOptions getFirebaseOptions() {
		FirebaseOptions.Builder builder = new FirebaseOptions.Builder();

		//Try to get them from the google-services.json file if it exists
		try {
			InputStream in = CoronaEnvironment.getCoronaActivity().getAssets().open("google-services.json");
			//Read the file into a string
			int size = in.available();
			byte[] buffer = new byte[size];
			in.read(buffer);
			in.close();
			String json = new String(buffer, "UTF-8");
			//Parse with JSONObject
			try {
				JSONObject data = new JSONObject(json);
				// Only the first client entry is read. A missing key stops parsing, and no options
				// are returned.
				builder.setApiKey(data.getJSONArray("client").getJSONObject(0).getJSONArray("api_key").getJSONObject(0).getString("current_key"));
				builder.setApplicationId(data.getJSONArray("client").getJSONObject(0).getJSONObject("client_info").getString("mobilesdk_app_id"));
				builder.setStorageBucket(data.getJSONObject("project_info").getString("storage_bucket"));
				builder.setProjectId(data.getJSONObject("project_info").getString("project_id"));
				if (data.getJSONObject("project_info").has("firebase_url"))
					builder.setDatabaseUrl(data.getJSONObject("project_info").getString("firebase_url"));
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			// null is returned when the asset cannot be opened or read, or lacks a key, and init
			// treats that as a missing google-services.json.
			return null;
		}
		return builder.build();
	}
}
