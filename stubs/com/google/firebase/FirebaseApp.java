// Replacement for Firebase's app registry (Firebase is not served): see README.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * A Firebase app of the application: its options and its crash reporter. The apps live as long as
 * the application does; there is one default app.
 */
public final class FirebaseApp {
	private static final String TAG = "FirebaseApp";
	private static final List<FirebaseApp> apps = new ArrayList<FirebaseApp>();

	private final Context applicationContext;
	private final FirebaseOptions options;
	private final FirebaseCrashlytics crashlytics = new FirebaseCrashlytics();

	private FirebaseApp(Context applicationContext, FirebaseOptions options) {
		this.applicationContext = applicationContext;
		this.options = options;
	}

	/** The apps that initializeApp made for the context's application. */
	public static synchronized List<FirebaseApp> getApps(Context context) {
		List<FirebaseApp> found = new ArrayList<FirebaseApp>();
		for (FirebaseApp app : apps) {
			if (app.applicationContext == context.getApplicationContext()) {
				found.add(app);
			}
		}
		return found;
	}

	/** Makes the default app with the options, unless the application has one already. */
	public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
		List<FirebaseApp> existing = getApps(context);
		// A second call returns the first app; real Firebase throws IllegalStateException when the
		// default app already exists.
		if (!existing.isEmpty()) {
			return existing.get(0);
		}
		FirebaseApp app = new FirebaseApp(context.getApplicationContext(), options);
		apps.add(app);
		Log.i(TAG, "initialized the default app of project " + options.getProjectId() + " (" + options.getApplicationId() + ")");
		return app;
	}

	/** The application's default app; without one, and without options to make it, null. */
	public static synchronized FirebaseApp initializeApp(Context context) {
		// Never reads options from resources, unlike Firebase.
		List<FirebaseApp> existing = getApps(context);
		if (existing.isEmpty()) {
			Log.w(TAG, "no default options to initialize an app with");
			return null;
		}
		return existing.get(0);
	}

	/** The default app made last. */
	public static synchronized FirebaseApp getInstance() {
		if (apps.isEmpty()) {
			throw new IllegalStateException("Default FirebaseApp is not initialized");
		}
		return apps.get(apps.size() - 1);
	}

	public FirebaseOptions getOptions() {
		return options;
	}

	/** The app's crash reporter. */
	public FirebaseCrashlytics getCrashlytics() {
		return crashlytics;
	}
}
