/*
 * Tests the playlist and configuration that initialize loads during ElmeliaRun's setup. This
 * covers the signed resolver request and the tracker URLs built from it, with the key and device
 * id filled in and the timestamp still a macro. It also covers the channel settings read through
 * the VDOCommons accessors. A small property list is then parsed to check that each value type
 * keeps its Java type.
 */
package com.elmelia.client.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest extends ElmeliaRun {

	@Test
	public void initializeDownloadsTheSignedPlaylistAndBuildsTrackers() throws Exception {
		String request = Host.await(() -> server.find("/adserver/appResolver.php"));
		assertTrue(request, request.startsWith("https://adserver.example/adserver/appResolver.php?"));
		// The request must carry the key and end in a 32-hex-digit signature, with no unfilled
		// bracket macro anywhere in it.
		assertTrue(request, request.contains("ak=test-key") && request.matches("[^\\[\\]]*&t=[0-9a-f]{32}"));
		assertTrue(VDO.boLoaded.get());
		assertTrue(VDO.isInitialized(app));

		Map<?, ?> inapp = (Map<?, ?>) PropertyList.getConfigurationObject("inapptracker");
		String ato = (String) inapp.get(Elmelia.TrackerType.ato);
		// Stored trackers keep [vdo_ts] as a macro; assertSignedTracker checks that sent trackers
		// have it filled.
		assertTrue(ato, ato.contains("?m=ato&at=inapp&ak=test-key&di=" + VDOCommons.devId + "&ts=[vdo_ts]"));
	}

	@Test
	public void channelSettingsReadBackThroughTheAccessors() {
		assertEquals(7, VDOCommons.returnPreAppTimeOut());
		assertEquals(3, VDOCommons.showCloseButtonAfter());
		assertArrayEquals(new String[] { ".mp4", ".png" }, VDOCommons.returnCacheIncludeNonHost());
		assertEquals(0, VDOCommons.returnCacheExcludeHost().length);
		assertEquals("Sponsored", VDOCommons.returnAdTitle());
		assertEquals(Boolean.FALSE, VDOCommons.returnIsTakeOver());
		assertEquals(0.8, VDOCommons.returnAlpha(), 0.0);
		assertEquals(4.0, VDOCommons.returnMinAdFetchTO(), 0.0);

		// A copy without the include-host list is put in place so that the accessor's null for a
		// missing entry can be checked, and the original map is then put back.
		HashMap<String, Object> settings = PropertyList.getHashConfiguration("chsettings");
		HashMap<String, Object> withoutList = new HashMap<String, Object>(settings);
		withoutList.remove("cache_include_host_substring");
		PropertyList.setPropertyValueForKey("chsettings", withoutList);
		assertNull(VDOCommons.returnCacheIncludeHost());
		PropertyList.setPropertyValueForKey("chsettings", settings);
	}

	@Test
	public void propertyListKeepsEachValueType() throws Exception {
		String plist = "<?xml version=\"1.0\"?><plist version=\"1.0\"><dict>"
				+ "<key>t</key><dict><key>s</key><string>a b</string><key>i</key><integer>42</integer>"
				+ "<key>r</key><real>2.5</real><key>y</key><true/><key>n</key><false/>"
				+ "<key>l</key><array><string>x</string><integer>1</integer></array></dict></dict></plist>";
		// Initializing from this stream adds its keys while basetracker from the playlist loaded
		// in setup stays, as the last check shows.
		PropertyList.initialize(new ByteArrayInputStream(plist.getBytes("UTF-8")));
		HashMap<String, Object> t = PropertyList.getHashConfiguration("t");
		assertEquals("a b", t.get("s"));
		assertEquals(Integer.valueOf(42), t.get("i"));
		assertEquals(Double.valueOf(2.5), t.get("r"));
		assertEquals(Boolean.TRUE, t.get("y"));
		assertEquals(Boolean.FALSE, t.get("n"));
		// An array becomes an ArrayList whose elements keep their own types, here a String and an
		// Integer.
		assertEquals(new ArrayList<Object>(Arrays.asList("x", 1)), t.get("l"));
		assertTrue(PropertyList.getConfiguration("basetracker").startsWith("http://adserver.example/"));

		// Setting a key to null makes the object lookup give null.
		PropertyList.setPropertyValueForKey("t", null);
		assertEquals(null, PropertyList.getConfigurationObject("t"));
	}
}
