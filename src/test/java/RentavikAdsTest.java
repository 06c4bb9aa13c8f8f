/*
 * Tests the native ad-manager wrapper: creating managers, precaching, refreshing and destroying
 * them. Results are seen through the wrapper's own precache flag and through SDK log lines. The
 * flag turns true only after the main looper is idled, so each test idles between a request and
 * the check of its outcome. The logs helper filters Robolectric's captured log by tag and message
 * prefix, so tests count events without matching whole lines.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velteno.jellyjumpers.android.row.free.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RentavikAdsTest {
	private RentavikAds ads;

	@Before
	public void start() {
		// Main is built and set up before the wrapper, so each test starts with the game activity
		// live.
		Robolectric.buildActivity(Main.class).setup();
		ads = new RentavikAds();
	}

	/**
	 * Returns every message under the tag that starts with the prefix, in log order, or an empty
	 * list when none match.
	 */
	private static List<String> logs(String tag, String start) {
		List<String> found = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(start)) {
				found.add(item.msg);
			}
		}
		return found;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void managersGetNumberedViewsAndPrecache() {
		Object first = ads.Rentavik_createAdManager("pid", "zone1");
		ads.Rentavik_createAdManager("pid", "zone2");
		// Two managers still give one SDK init entry, while each gets its own view id, numbered
		// from 1 in creation order.
		assertEquals(1, logs("RentavikSdk", "init").size());
		List<String> ids = logs("RentavikAds", "createAdManager rentavikViewId:");
		assertEquals("createAdManager rentavikViewId:RentavikAdView1", ids.get(0));
		assertEquals("createAdManager rentavikViewId:RentavikAdView2", ids.get(1));

		ads.Rentavik_precacheAd(first);
		assertFalse(ads.Rentavik_havePrecachedAd(first));
		idle();
		assertTrue(ads.Rentavik_havePrecachedAd(first));
	}

	@Test
	public void refreshWithAPrecachedAdRequestsItAndClearsTheFlag() {
		Object manager = ads.Rentavik_createAdManager("pid", "zone");
		ads.Rentavik_precacheAd(manager);
		idle();
		// A refresh with a precached ad reports it as loaded and clears the flag before the looper
		// runs. The flag is still clear after idling, so the refresh does not precache a new ad.
		ads.Rentavik_requestRefreshAd(manager);
		assertFalse(ads.Rentavik_havePrecachedAd(manager));
		idle();
		assertEquals(1, logs("RentavikManager", "didLoad").size());
		assertFalse(ads.Rentavik_havePrecachedAd(manager));
	}

	@Test
	public void refreshWithoutAPrecachedAdPrecaches() {
		Object manager = ads.Rentavik_createAdManager("pid", "zone");
		// Without a precached ad the refresh loads nothing and precaches instead, so the flag is
		// set once the looper has run.
		ads.Rentavik_requestRefreshAd(manager);
		idle();
		assertTrue(logs("RentavikManager", "didLoad").isEmpty());
		assertTrue(ads.Rentavik_havePrecachedAd(manager));
	}

	@Test
	public void destroyClearsThePrecachedAd() {
		Object manager = ads.Rentavik_createAdManager("pid", "zone");
		ads.Rentavik_precacheAd(manager);
		idle();
		ads.Rentavik_destroyAdManager(manager);
		assertFalse(ads.Rentavik_havePrecachedAd(manager));
	}
}
