package plugin;

import android.os.Handler;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.GameLauncher;
import com.naef.jnlua.LuaState;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.luaj.vm2.LuaValue;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs Lua the way the example game does, through the engine stand-in, for the plugins' tests.
 */
public final class Game {
	private static final long SETTLE_MILLIS = 5000;

	private Game() {
	}

	/** Starts the game with the script as its main.lua, and lets it settle. */
	public static ActivityController<CoronaActivity> play(String script) throws Exception {
		// Every play overwrites the same main.lua. Lua errors from the script therefore name
		// "main.lua", as the tests expect.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "main.lua");
		Files.writeString(file.toPath(), script);
		ActivityController<CoronaActivity> game = GameLauncher.start(file);
		GameLauncher.settle(SETTLE_MILLIS);
		return game;
	}

	/** Runs the work on the runtime's thread, lets the game settle, and gives the work's result. */
	public static <T> T onRuntime(Callable<T> work) throws Exception {
		FutureTask<T> task = new FutureTask<T>(work);
		// Lua is called on the runtime's thread, the same thread the game's own calls use.
		new Handler(CoronaEnvironment.getCoronaActivity().getRuntime().getLooper()).post(task);
		// Throws TimeoutException if the work has not run within 5 s, and ExecutionException if it
		// failed.
		T result = task.get(SETTLE_MILLIS, TimeUnit.MILLISECONDS);
		// Settles after the work, so any events it dispatched reach Lua before the caller reads
		// them.
		GameLauncher.settle(SETTLE_MILLIS);
		return result;
	}

	/** Runs a Lua chunk on the runtime's thread and gives its first result. */
	public static LuaValue lua(final String chunk) throws Exception {
		// Errors and tracebacks from the chunk name "test.lua". A chunk that returns nothing gives
		// nil.
		return onRuntime(() -> state().getGlobals().load(chunk, "test.lua").call());
	}

	/** The messages written to the Android log under the tag. */
	public static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		// Messages come in the order they were logged, and include those from earlier steps of the
		// same test.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	public static LuaState state() {
		return CoronaEnvironment.getCoronaActivity().getRuntime().getLuaState();
	}
}
