package com.garnorio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Base of the screen tests: the backend replacement runs in this JVM on the app's port, and
 * {@link #waitFor} idles the paused main looper until an HTTP answer has been handled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	/**
	 * Fixed because the app's requests go to this port; SettingsTest expects it inside the
	 * localhost URLs the screens load.
	 */
	public static final int PORT = 18360;
	protected static BackendServer server;
	/** The data the server answers from; a test may change it for a case and put it back. */
	protected static JSONObject serverData;

	@BeforeClass
	public static void startServer() throws Exception {
		// The static field keeps one server for all test classes that share this class; later
		// classes reuse it and its data.
		if (server == null) {
			serverData = BackendServer.loadData(Paths.get("stubs/server/data.json"));
			server = new BackendServer(serverData);
			try {
				server.start(PORT);
			} catch (Exception alreadyRunning) {
				// another sandbox of this JVM serves the port already
			}
		}
	}

	/** Idles the main looper for about millis milliseconds. */
	public static void idle(long millis) {
		// Wall-clock deadline: the main looper is paused, so posted tasks run only when idle() is
		// called.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(10);
		}
		// One more idle after the deadline so tasks posted during the last sleep still run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		// Ten seconds of real time. Server answers come from other threads, so a condition met
		// only after them needs repeated idling.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set and polls on until the deadline rather than ending
				// early.
				Thread.currentThread().interrupt();
			}
		}
		// Reaching the deadline fails the test instead of returning quietly.
		fail("condition not reached in time");
	}
}
