package com.ansca.corona;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.amplitude.api.Amplitude;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the engine's part for the example game, under Robolectric: it creates the game's
 * activity, which runs the Lua script, lets the queued runtime tasks and the plugins' background
 * work finish within a bounded time, then suspends and exits the runtime (a crash ends it at once). Lua's print and the
 * Android log go to standard output. The script is the one that the setting game.script names
 * (examples/main.lua unless given). Amplitude's uploads go to the setting amplitude.serverUrl,
 * a loopback address.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
	/**
	 * Upper bound for each wait on the game, whether it is settling, exiting, or waiting for the
	 * runtime's thread to end.
	 */
	private static final long PLAY_MILLIS = 10000;

	@Test
	public void play() throws InterruptedException {
		// Sends Robolectric's copy of the Android log to standard output, where Lua's print also
		// goes.
		ShadowLog.stream = System.out;
		Amplitude.getInstance().setServerUrl(System.getProperty("amplitude.serverUrl"));
		try {
			ActivityController<CoronaActivity> game = start(new File(System.getProperty("game.script")));
			// A crash thrown from start or settle skips exit, so the runtime is not shut down. An
			// InterruptedException is not caught here.
			settle(PLAY_MILLIS);
			exit(game);
		} catch (RuntimeException crash) {
			// As on a device, a crash ends the game where it stands.
			System.out.println("The game crashed: " + crash);
		}
	}

	/** Creates, starts and shows the game's activity, which runs the script. */
	public static ActivityController<CoronaActivity> start(File script) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoronaActivity.class)
				.putExtra(CoronaActivity.EXTRA_SCRIPT, script.getPath());
		return Robolectric.buildActivity(CoronaActivity.class, intent).setup();
	}

	/**
	 * Runs what is due on the main thread and waits for the runtime's thread and the background
	 * tasks, until all have had nothing to do for a while or the time is up. A crash of the game is thrown from here.
	 */
	public static void settle(long maxMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + maxMillis;
		int quiet = 0;
		// Ends after five checks in a row that find everything idle, about 100 ms of quiet. It
		// also ends when the time is up, even if work is still pending.
		while (quiet < 5 && System.currentTimeMillis() < end) {
			ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && shadowOf(CoronaEnvironment.runtime.getLooper()).isIdle()
					&& background.getActiveCount() == 0 && background.getQueue().isEmpty();
			// Any busy check starts the count again from zero.
			quiet = idle ? quiet + 1 : 0;
			// Advances the main looper's clock by 20 ms and runs what falls due, so delayed posts
			// to the main thread run too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// A real sleep lets the runtime's thread and the pool's threads make progress between
			// checks.
			Thread.sleep(20);
		}
	}

	/** Suspends the game, then exits its runtime and waits for the runtime's thread to end. */
	public static void exit(ActivityController<CoronaActivity> game) throws InterruptedException {
		// Taken before the activity is torn down, so the join below still has a thread to wait on.
		Thread runtimeThread = game.get().getRuntime().getLooper().getThread();
		game.pause().stop();
		// Lets the work queued by the pause and stop finish before destroy.
		settle(PLAY_MILLIS);
		game.destroy();
		// Bounded, so a runtime thread that never ends holds up the exit for at most PLAY_MILLIS.
		runtimeThread.join(PLAY_MILLIS);
		// Runs whatever the shutdown posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
