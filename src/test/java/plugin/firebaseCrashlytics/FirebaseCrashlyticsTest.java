/*
 * Tests the Firebase Crashlytics Lua plugin through what it writes to the Android log under the
 * tag FirebaseCrashlytics. Messages, user details and custom keys show up as plain messages, and
 * each recorded error shows up as a log item that carries a Throwable. The tests raise Lua errors
 * in two places: in main.lua, and in listeners called the way the engine calls them, through
 * CoronaLua in dispatchTo. The assertions then check each error's message, its one-frame stack
 * trace and the event that reaches the Lua listener. Since init reads its Firebase settings from
 * the app's assets, one test removes those assets before calling it.
 */
package plugin.firebaseCrashlytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.ApkAssets;
import android.content.res.AssetManager;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.naef.jnlua.LuaState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.LuaValue;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import plugin.Game;

@RunWith(RobolectricTestRunner.class)
public class FirebaseCrashlyticsTest {
	/**
	 * The listener appends every event it receives to the Lua global events.
	 */
	private static final String REQUIRE = "crashlytics = require 'plugin.firebaseCrashlytics'\n"
			+ "events = {}\n"
			+ "function listener(e) events[#events + 1] = e end\n";
	private static final String FAIL = "local function openChest(chest) return chest.contents end\n"
			+ "openChest(nil)\n";

	/** What the crash reporter wrote to the log. */
	private static List<ShadowLog.LogItem> records() {
		return ShadowLog.getLogsForTag("FirebaseCrashlytics");
	}

	/**
	 * Only log items with a throwable are kept, that is, the recorded errors, in the order they
	 * were logged.
	 */
	private static List<Throwable> exceptions() {
		List<Throwable> exceptions = new ArrayList<Throwable>();
		for (ShadowLog.LogItem item : records()) {
			if (item.throwable != null) {
				exceptions.add(item.throwable);
			}
		}
		return exceptions;
	}

	@Test
	public void requireRegistersTheFunctions() throws Exception {
		Game.play(REQUIRE);
		for (String name : new String[] { "init", "addLog", "setUserIdentifier", "setUserName", "setUserEmail", "sendCrash",
				"setStringValue", "setIntValue", "setFloatValue", "setBoolValue", "recordError" }) {
			assertTrue(name, Game.lua("return crashlytics." + name).isfunction());
		}
	}

	@Test
	public void initReadsGoogleServicesAndEnablesCollection() throws Exception {
		Game.play(REQUIRE + "crashlytics.init(listener)\n");
		// init creates exactly one FirebaseApp for the application.
		assertEquals(1, FirebaseApp.getApps(RuntimeEnvironment.getApplication()).size());
		FirebaseOptions options = FirebaseApp.getInstance().getOptions();
		assertEquals("example-api-key", options.getApiKey());
		assertEquals("1:123456789012:android:0123456789abcdef", options.getApplicationId());
		assertEquals("example-game", options.getProjectId());
		assertEquals("example-game.appspot.example", options.getStorageBucket());
		assertEquals("https://example-game.firebaseio.example", options.getDatabaseUrl());
		assertTrue(Game.logs("FirebaseCrashlytics").contains("collection enabled: true"));
	}

	@Test
	public void initWithoutGoogleServicesStopsBeforeTheErrorHandler() throws Exception {
		Game.play(REQUIRE);
		// The game ships no assets: only the framework's stay.
		AssetManager assets = CoronaEnvironment.getCoronaActivity().getAssets();
		// Only the first ApkAssets entry is kept. This happens after play but before init, so only
		// init finds no configuration.
		assets.setApkAssets(new ApkAssets[] { assets.getApkAssets()[0] }, true);
		Game.lua("crashlytics.init(listener)");
		assertTrue(FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty());
		// A Lua error now is only printed: no handler records it.
		dispatchTo("return function() error('unhandled') end");
		// Neither the init attempt nor the later Lua error adds a single record under the tag.
		assertTrue(records().isEmpty());
	}

	@Test
	public void aLuaErrorIsRecordedTwiceAndReachesTheListener() throws Exception {
		Game.play(REQUIRE + "crashlytics.init(listener)\n" + FAIL);
		List<Throwable> exceptions = exceptions();
		// Each Lua error gives two records. The first keeps the full message, main.lua:5:
		// included. The second drops the file:line prefix and carries a single frame: class
		// Corona, the function's name, the file and the line, here openChest, main.lua and 5.
		assertEquals(2, exceptions.size());
		assertEquals("main.lua:5: attempt to index ? (a nil value)", exceptions.get(0).getMessage());
		assertEquals("attempt to index ? (a nil value)", exceptions.get(1).getMessage());
		assertArrayEquals(new StackTraceElement[] { new StackTraceElement("Corona", "openChest", "main.lua", 5) },
				exceptions.get(1).getStackTrace());
		// The listener gets the full message, prefix included, in an event of type error.
		LuaValue event = Game.lua("return events[1]");
		assertEquals("firebaseCrashlytics", event.get("name").tojstring());
		assertEquals("error", event.get("type").tojstring());
		assertEquals("main.lua:5: attempt to index ? (a nil value)", event.get("error").tojstring());
	}

	@Test
	public void errorsWithoutAFunctionNameOrAPrefixStillReachTheReporterAndTheListener() throws Exception {
		// The main chunk fails, with ": " in its message: its traceback names no function.
		Game.play(REQUIRE + "crashlytics.init(listener)\nerror('chest locked: no key')\n");
		// A listener fails in its own body: an anonymous function, "in function <test.lua:1>".
		dispatchTo("return function() local chest; return chest.contents end");
		// error() carries no value, so its message has no "file:line:" prefix.
		dispatchTo("local function fail() error() end return function() fail() end");
		List<Throwable> exceptions = exceptions();
		// Three errors make two records each, six in all. The odd indexes, 1, 3 and 5, are the
		// second records with the parsed frames.
		assertEquals(6, exceptions.size());
		// Only the leading main.lua:5: is removed; the ": " inside the message itself stays.
		assertEquals("chest locked: no key", exceptions.get(1).getMessage());
		assertArrayEquals(new StackTraceElement[] { new StackTraceElement("Corona", "?", "main.lua", 5) },
				exceptions.get(1).getStackTrace());
		assertArrayEquals(new StackTraceElement[] { new StackTraceElement("Corona", "?", "test.lua", 1) },
				exceptions.get(3).getStackTrace());
		// With no value given to error(), the message is the text null. The frame has no file, and
		// its line is -1.
		assertEquals("null", exceptions.get(5).getMessage());
		assertArrayEquals(new StackTraceElement[] { new StackTraceElement("Corona", "fail", null, -1) },
				exceptions.get(5).getStackTrace());
		// Each of the three errors also reached the listener once.
		assertEquals(3, Game.lua("return #events").toint());
	}

	/** Hands an event to the function that the chunk returns, as the engine does with a listener. */
	private static void dispatchTo(String chunk) throws Exception {
		// The chunk's returned function is pushed and held through a registry reference. A new
		// event named test is then passed to it by dispatchEvent, as the engine does with a
		// listener. The chunk is loaded as test.lua, which is where the file name in the expected
		// frames comes from.
		Game.onRuntime(() -> {
			LuaState L = Game.state();
			L.push(L.getGlobals().load(chunk, "test.lua").call());
			int ref = CoronaLua.newRef(L, -1);
			CoronaLua.newEvent(L, "test");
			CoronaLua.dispatchEvent(L, ref, 0);
			return null;
		});
	}

	@Test
	public void theLastListenerGivenGetsTheErrors() throws Exception {
		// Both init calls install listeners, but the error reaches only second, and only once. It
		// is still recorded twice, like any other error.
		Game.play(REQUIRE + "function second(e) events[#events + 1] = 'second' end\n"
				+ "crashlytics.init(listener, second)\n"
				+ "crashlytics.init(second)\n" + FAIL);
		assertEquals(2, exceptions().size());
		assertEquals("second", Game.lua("return events[1]").tojstring());
		assertEquals(1, Game.lua("return #events").toint());
	}

	@Test
	public void userDetailsLogsAndValuesReachTheReporter() throws Exception {
		// setUserName and setUserEmail are logged as custom keys named username and email.
		// setUserIdentifier is logged separately as the user id.
		Game.play(REQUIRE + "crashlytics.init(listener)\n"
				+ "crashlytics.addLog('menu opened')\n"
				+ "crashlytics.setUserIdentifier('player-42')\n"
				+ "crashlytics.setUserName('Ada')\n"
				+ "crashlytics.setUserEmail('ada@example.com')\n"
				+ "crashlytics.setStringValue('level', 'forest')\n"
				+ "crashlytics.setIntValue('coins', 120)\n"
				+ "crashlytics.setFloatValue('progress', 0.75)\n"
				+ "crashlytics.setBoolValue('tutorialDone', true)\n");
		List<String> messages = Game.logs("FirebaseCrashlytics");
		for (String record : new String[] { "log: menu opened", "user id: player-42", "custom key: username = Ada (String)",
				"custom key: email = ada@example.com (String)", "custom key: level = forest (String)",
				"custom key: coins = 120 (Integer)", "custom key: progress = 0.75 (Float)",
				"custom key: tutorialDone = true (Boolean)" }) {
			assertTrue(record, messages.contains(record));
		}
	}

	@Test
	public void recordErrorTakesItsStackFromTheTable() throws Exception {
		// recordError takes a description, a code and an optional table of frames. The code shows
		// up as a decimal, so 7 becomes Code:7.0.
		Game.play(REQUIRE + "crashlytics.init(listener)\n"
				+ "crashlytics.recordError('Inventory full', 7, { { declaringClass = 'Inventory', methodName = 'addItem', fileName = 'inventory.lua', lineNumber = 31 } })\n"
				+ "crashlytics.recordError('No stack', 8)\n"
				+ "crashlytics.recordError('Empty stack', 9, {})\n");
		List<Throwable> exceptions = exceptions();
		assertEquals(3, exceptions.size());
		assertEquals("Code:7.0, Description:Inventory full", exceptions.get(0).getMessage());
		assertArrayEquals(new StackTraceElement[] { new StackTraceElement("Inventory", "addItem", "inventory.lua", 31) },
				exceptions.get(0).getStackTrace());
		assertEquals("Code:8.0, Description:No stack", exceptions.get(1).getMessage());
		// Without a frames table the stack trace is not empty. With an empty table, as in the
		// third call, it is.
		assertNotEquals(0, exceptions.get(1).getStackTrace().length);
		assertEquals(0, exceptions.get(2).getStackTrace().length);
	}

	@Test
	public void sendCrashCrashesOnTheUiThread() throws Exception {
		// The crash comes out of Game.play, from GameLauncher.settle, as a RuntimeException
		// carrying the given message.
		RuntimeException crash = assertThrows(RuntimeException.class,
				() -> Game.play(REQUIRE + "crashlytics.init(listener)\ncrashlytics.sendCrash('Crash test')\n"));
		assertEquals("Crash test", crash.getMessage());
		// The crash is not among the recorded errors.
		assertFalse(exceptions().stream().anyMatch(e -> "Crash test".equals(e.getMessage())));
	}
}
