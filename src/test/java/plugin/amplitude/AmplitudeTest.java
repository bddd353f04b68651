/*
 * Tests the Amplitude Lua plugin by running scripts through Game and then checking what the
 * Amplitude SDK did as a result. The checks look at three places: the rows in the SDK's SQLite
 * database, the bodies uploaded to a local HTTP server, and the plugin's Android log lines. Every
 * test depends on the @Before step, which clears the SDK's static caches and sends uploads to a
 * loopback address. storedEvents polls the database because rows may still be missing when the
 * script returns. One test swaps in its own LuaLoader to call the plugin's Java methods directly.
 */
package plugin.amplitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amplitude.api.Amplitude;
import com.ansca.corona.CoronaActivity;
import com.ansca.corona.GameLauncher;
import com.naef.jnlua.LuaState;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import plugin.Game;

@RunWith(RobolectricTestRunner.class)
public class AmplitudeTest {
	/**
	 * The listener appends every event it gets to the Lua global events, which a test reads back
	 * with Game.lua. The app ID is what the upload test later finds in the body as
	 * client=test-key.
	 */
	private static final String INIT = "amplitude = require 'plugin.amplitude'\n"
			+ "events = {}\n"
			+ "amplitude.init{ appID = 'test-key', listener = function(e) events[#events + 1] = e end }\n";

	/** Each test gets an Amplitude SDK of its own application. */
	@Before
	public void newAmplitude() throws Exception {
		// Both classes keep their instances in a static map. Static maps outlive a single test, so
		// without this clear the next getInstance would return the previous test's objects.
		for (Class<?> type : new Class<?>[] { Amplitude.class, Class.forName("com.amplitude.api.DatabaseHelper") }) {
			Field instances = type.getDeclaredField("instances");
			instances.setAccessible(true);
			((Map<?, ?>) instances.get(null)).clear();
		}
		// This applies to the fresh instance that getInstance builds after the clear. Nothing in
		// the tests listens at this address unless a test sets its own receiver, as the upload
		// test does.
		Amplitude.getInstance().setServerUrl("http://127.0.0.1:9/");
	}

	/** The events that the SDK stored, once there are as many as expected (or after 5 s). */
	private static List<JSONObject> storedEvents(int expected) throws Exception {
		File file = RuntimeEnvironment.getApplication().getDatabasePath("com.amplitude.api");
		List<JSONObject> events = new ArrayList<JSONObject>();
		// The loop runs at most 50 passes, 100 ms apart, so about 5 s in all. It stops early once
		// it has read at least expected rows. When nothing is ever stored, as in
		// initWithoutAppIdInitialisesNothing with expected 1, it waits the full 5 s and returns an
		// empty list.
		for (int wait = 0; wait < 50 && events.size() < expected; wait++) {
			Thread.sleep(100);
			// Each pass rereads the whole table, so the list is emptied first to avoid counting
			// rows twice.
			events.clear();
			// The database file may not exist yet before the SDK has written anything, so such a
			// pass reads nothing and waits again.
			if (!file.exists()) {
				continue;
			}
			// The database is opened read-only and closed on every pass, so each pass sees the
			// rows committed since the last one.
			SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			// ORDER BY id returns the rows in insertion order, which the index-based assertions
			// rely on.
			try (Cursor cursor = db.rawQuery("SELECT event FROM events ORDER BY id", null)) {
				while (cursor.moveToNext()) {
					events.add(new JSONObject(cursor.getString(0)));
				}
			} finally {
				db.close();
			}
		}
		return events;
	}

	@Test
	public void requireRegistersTheFunctions() throws Exception {
		Game.play("amplitude = require 'plugin.amplitude'");
		for (String name : new String[] { "init", "logEvent", "logRevenue", "disableSDKCollection", "enableSDKCollection" }) {
			assertTrue(name, Game.lua("return amplitude." + name).isfunction());
		}
	}

	@Test
	public void logEventStoresTheEventWithItsJsonParams() throws Exception {
		// The third call's params is not JSON. The assertions show it is still stored, with empty
		// properties, just like the event that has no params.
		Game.play(INIT + "amplitude.logEvent{ eventName = 'level_start', params = '{\"level\":3}' }\n"
				+ "amplitude.logEvent{ eventName = 'game_open' }\n"
				+ "amplitude.logEvent{ eventName = 'bad_params', params = 'not json' }\n");
		List<JSONObject> events = storedEvents(3);
		assertEquals(3, events.size());
		assertEquals("level_start", events.get(0).getString("event_type"));
		assertEquals(3, events.get(0).getJSONObject("event_properties").getInt("level"));
		assertEquals("game_open", events.get(1).getString("event_type"));
		assertEquals(0, events.get(1).getJSONObject("event_properties").length());
		assertEquals("bad_params", events.get(2).getString("event_type"));
		assertEquals(0, events.get(2).getJSONObject("event_properties").length());
	}

	@Test
	public void initTracksTheForegroundSoAPauseUploadsTheEvents() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the server URL is
		// built.
		HttpServer receiver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		BlockingQueue<String> uploads = new LinkedBlockingQueue<String>();
		receiver.createContext("/", exchange -> {
			uploads.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// The declared length, 7, is the byte length of "success", the body written next.
			exchange.sendResponseHeaders(200, 7);
			exchange.getResponseBody().write("success".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		receiver.start();
		try {
			Amplitude.getInstance().setServerUrl("http://127.0.0.1:" + receiver.getAddress().getPort() + "/");
			ActivityController<CoronaActivity> game = Game.play(INIT + "amplitude.logEvent{ eventName = 'level_start' }\n");
			// This waits until the event is stored, so that the pause has something to upload.
			storedEvents(1);
			game.pause();
			// The upload body is form-encoded, hence the decode. If nothing arrives within 10 s,
			// poll gives null and decode throws, which fails the test.
			String upload = URLDecoder.decode(uploads.poll(10, TimeUnit.SECONDS), StandardCharsets.UTF_8);
			assertTrue(upload, upload.contains("client=test-key"));
			assertTrue(upload, upload.contains("\"event_type\":\"level_start\""));
		} finally {
			// The server is stopped in finally, so its port is freed even when an assertion fails.
			receiver.stop(0);
		}
	}

	@Test
	public void initWithoutAppIdInitialisesNothing() throws Exception {
		Game.play("amplitude = require 'plugin.amplitude'\n"
				+ "amplitude.init{ listener = function(e) end }\n"
				+ "amplitude.logEvent{ eventName = 'level_start' }\n");
		// This waits the full 5 s before it can return empty, since one row is expected and none
		// comes.
		assertTrue(storedEvents(1).isEmpty());
	}

	@Test
	public void logRevenueAttachesAReceiptOnlyWithBothPurchaseFields() throws Exception {
		// The second call passes price as the string '1.5' and leaves out purchaseSignature. The
		// assertions then check that the string is turned into a number and that no receipt is
		// attached.
		Game.play(INIT + "amplitude.logRevenue{ identifier = 'coins', price = 4.99, purchaseData = 'data', purchaseSignature = 'sig' }\n"
				+ "amplitude.logRevenue{ identifier = 'gems', price = '1.5', purchaseData = 'data' }\n");
		List<JSONObject> events = storedEvents(2);
		assertEquals(2, events.size());
		JSONObject withReceipt = events.get(0).getJSONObject("event_properties");
		assertEquals("revenue_amount", events.get(0).getString("event_type"));
		assertEquals("coins", withReceipt.getString("$productId"));
		assertEquals(4.99, withReceipt.getDouble("$price"), 0);
		// Quantity is 1 even though neither call gives one.
		assertEquals(1, withReceipt.getInt("$quantity"));
		assertEquals("data", withReceipt.getString("$receipt"));
		assertEquals("sig", withReceipt.getString("$receiptSig"));
		JSONObject withoutReceipt = events.get(1).getJSONObject("event_properties");
		assertEquals(1.5, withoutReceipt.getDouble("$price"), 0);
		assertFalse(withoutReceipt.has("$receipt"));
	}

	@Test
	public void collectionSwitchesOnlyLog() throws Exception {
		Game.play("amplitude = require 'plugin.amplitude'\namplitude.disableSDKCollection()\namplitude.enableSDKCollection()\n");
		List<String> messages = Game.logs("CoronaAmplitude");
		assertTrue(messages.contains("amplitude disableSDKCollection called"));
		assertTrue(messages.contains("amplitude enableSDKCollection called"));
	}

	@Test
	public void javaCallersReachTheListenerAndTheSdk() throws Exception {
		ActivityController<CoronaActivity> game = Game.play("");
		// This runs on the runtime's thread because the Lua state belongs to it. Placing the new
		// loader in package.preload makes the require inside INIT return this same object, so the
		// test can call the loader's Java methods itself.
		final LuaLoader loader = Game.onRuntime(() -> {
			LuaLoader created = new LuaLoader();
			LuaTable preload = (LuaTable) Game.state().getGlobals().get("package").get("preload");
			preload.set("plugin.amplitude", Game.state().toLuaFunction(created));
			return created;
		});
		Game.lua(INIT);
		Game.onRuntime(() -> {
			loader.dispatchEvent("hello");
			// logEventOld reads its argument from a Lua stack, so a new stack gets the event table
			// pushed on top.
			LuaState L = Game.state().newStack();
			L.push(Game.state().getGlobals().load("return { eventName = 'old_style', key = 'k', value = 'v' }").call());
			return loader.logEventOld(L);
		});
		// dispatchEvent reached the Lua listener set by INIT, wrapped in an event named
		// pluginamplitudeevent.
		LuaValue event = Game.lua("return events[1]");
		assertEquals("pluginamplitudeevent", event.get("name").tojstring());
		assertEquals("hello", event.get("message").tojstring());
		List<JSONObject> events = storedEvents(1);
		assertEquals("old_style", events.get(0).getString("event_type"));
		assertEquals("v", events.get(0).getJSONObject("event_properties").getString("k"));

		GameLauncher.exit(game);
		// The registry is read only after exit, so the assertion covers what the runtime's
		// shutdown leaves at index 1, not the state during play.
		assertTrue(Game.state().getRegistry().rawget(1).isnil());
	}
}
