// Stand-in for the game engine (Corona), not the real one: see README.
package com.ansca.corona;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;

/**
 * The game's activity. It starts a runtime that runs the Lua script named by the intent's
 * "script" extra, and tells the runtime's listeners of its life: loaded and started at creation,
 * suspended on pause, resumed on a later resume, exiting on destruction. The game's content is 320
 * units wide; its height and the conversion to screen pixels follow from the screen.
 */
public class CoronaActivity extends Activity {
	/** The intent extra that names the Lua script to run. */
	public static final String EXTRA_SCRIPT = "script";

	private static final double CONTENT_WIDTH = 320;

	private CoronaRuntime runtime;
	private CoronaRuntimeTaskDispatcher dispatcher;
	private double scale;
	private boolean suspended;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The engine draws the game into one view that fills the content.
		setContentView(new View(this));

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		scale = metrics.widthPixels / CONTENT_WIDTH;
		runtime = new CoronaRuntime(CONTENT_WIDTH, metrics.heightPixels / scale);
		dispatcher = new CoronaRuntimeTaskDispatcher(runtime);
		CoronaEnvironment.activity = this;
		CoronaEnvironment.runtime = runtime;

		final String script = getIntent().getStringExtra(EXTRA_SCRIPT);
		runtime.notifyListeners("loaded");
		runtime.post(new Runnable() {
			@Override
			public void run() {
				runtime.run(new File(script));
			}
		});
		runtime.notifyListeners("started");
	}

	@Override
	protected void onPause() {
		super.onPause();
		suspended = true;
		runtime.notifyListeners("suspended");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (suspended) {
			suspended = false;
			runtime.notifyListeners("resumed");
		}
	}

	@Override
	protected void onDestroy() {
		runtime.exit();
		super.onDestroy();
	}

	public CoronaRuntime getRuntime() {
		return runtime;
	}

	public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
		return dispatcher;
	}

	/** Converts a point in content units to screen pixels. */
	public Point convertCoronaPointToAndroidPoint(int x, int y) {
		return new Point((int) Math.round(x * scale), (int) Math.round(y * scale));
	}
}
