package com.elmelia.client.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import standin.AdServer;
import support.Events;
import support.Host;

/**
 * What the Elmelia tests share: the ad-server stand-in, an app activity, the SDK initialized with
 * a recording listener and its playlist loaded; no test leaves an ad playing.
 */
abstract class ElmeliaRun {
	/**
	 * A back key-down, in the form tests pass to onKeyDown.
	 */
	static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	AdServer server;
	Activity app;
	final Events events = new Events(false);

	@Before
	public void startSdk() throws Exception {
		server = AdServer.start();
		app = Robolectric.buildActivity(Activity.class).setup().get();
		VDO.setListener(events);
		VDO.initialize("test-key", app);
		// Waits for the playlist, because trackers and channel settings come from it.
		Host.await(() -> VDO.boLoaded.get());
	}

	@After
	public void endAds() {
		// Clears the linear ads so no ad is left playing into the next test.
		PropertyList.setPropertyValueForKey("kTempLinearAds", null);
	}

	/** Checks a tracker request the stand-in got: macros filled, the key, a 32-hex-digit signature. */
	static void assertSignedTracker(String request) {
		assertTrue(request, request.contains("ak=test-key&di=" + VDOCommons.devId + "&ts="));
		// No macro in square brackets may be left unfilled, and the signature must end the
		// request.
		assertTrue(request, request.matches("[^\\[\\]]*&t=[0-9a-f]{32}"));
	}
}
