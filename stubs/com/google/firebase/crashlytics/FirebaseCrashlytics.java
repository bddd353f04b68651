// Replacement for Firebase Crashlytics (Firebase is not served): see README.
package com.google.firebase.crashlytics;

import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The crash reporter of the default Firebase app. It keeps what it is given (the collection
 * switch, log lines, the user id, custom keys and recorded exceptions) and writes each record to
 * the Android log under the tag "FirebaseCrashlytics", an exception with its stack trace.
 */
public class FirebaseCrashlytics {
	private static final String TAG = "FirebaseCrashlytics";

	private boolean collectionEnabled;
	private String userId;
	private final List<String> logs = new ArrayList<String>();
	private final Map<String, Object> customKeys = new LinkedHashMap<String, Object>();
	private final List<Throwable> exceptions = new ArrayList<Throwable>();

	/** The reporter of the default app; it must have been initialized. */
	public static FirebaseCrashlytics getInstance() {
		return FirebaseApp.getInstance().getCrashlytics();
	}

	public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
		// Kept only in memory; the real setting persists across launches.
		collectionEnabled = enabled;
		Log.i(TAG, "collection enabled: " + enabled);
	}

	public synchronized void log(String message) {
		logs.add(message);
		Log.i(TAG, "log: " + message);
	}

	public synchronized void setUserId(String id) {
		userId = id;
		Log.i(TAG, "user id: " + id);
	}

	public void setCustomKey(String key, String value) {
		putCustomKey(key, value);
	}

	public void setCustomKey(String key, int value) {
		putCustomKey(key, value);
	}

	public void setCustomKey(String key, float value) {
		putCustomKey(key, value);
	}

	public void setCustomKey(String key, boolean value) {
		putCustomKey(key, value);
	}

	private synchronized void putCustomKey(String key, Object value) {
		customKeys.put(key, value);
		Log.i(TAG, "custom key: " + key + " = " + value + " (" + value.getClass().getSimpleName() + ")");
	}

	public synchronized void recordException(Throwable throwable) {
		// Null throws here; the real Crashlytics logs a warning and ignores it.
		exceptions.add(throwable);
		Log.w(TAG, "recorded exception: " + throwable.getMessage(), throwable);
	}

	@Override
	public synchronized String toString() {
		return "FirebaseCrashlytics{collection=" + collectionEnabled + ", userId=" + userId + ", logs=" + logs.size()
				+ ", keys=" + customKeys + ", exceptions=" + exceptions.size() + "}";
	}
}
