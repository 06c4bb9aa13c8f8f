package com.elmelia.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class BannerTest extends ElmeliaRun {

	/**
	 * Waits until the banner's ad object is ready before attaching it, because a banner attached
	 * before its ad arrives reports noBanner.
	 */
	private VDOBannerView readyBanner() throws Exception {
		VDOBannerView banner = new VDOBannerView(app, "300X50", 1);
		assertTrue(Host.await(() -> Host.bannerReady(banner)));
		app.setContentView(banner);
		return banner;
	}

	@Test
	public void aFetchedBannerShowsOnceAttachedAndReportsDisplayed() throws Exception {
		WebView page = Host.webView(readyBanner());
		// The requested 300X50 reaches the server as bannerSize=320X48, and the constructor's
		// second argument 1 as locbot=1.
		assertTrue(server.find("adFormat=vdobanner").endsWith("&bannerSize=320X48&locbot=1"));
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Play Jelly Jumpers now"));
		assertEquals(Collections.emptyList(), events.names);
		shadowOf(page).getWebViewClient().onPageFinished(page, null);
		assertEquals(Arrays.asList("displayedBanner"), events.names);
	}

	@Test
	public void aBannerNotReadyWhenAttachedReportsNoBanner() {
		app.setContentView(new VDOBannerView(app, "300X250", 0));
		// Two banners are built but only one is attached, and the list holds a single noBanner.
		new VDOBannerView(app, "728x90", 0);
		assertEquals(Arrays.asList("noBanner"), events.names);
	}

	@Test
	public void aFailedFetchSendsAtoAndGivesNoBanner() throws Exception {
		server.setAdsOn(false);
		VDOBannerView banner = new VDOBannerView(app, "320X75", 0);
		String tracker = Host.await(() -> server.find("m=ato"));
		assertTrue(tracker, tracker.startsWith("/adserver/tracker.php?m=ato&at=banner&"));
		assertSignedTracker(tracker);
		app.setContentView(banner);
		assertEquals(Arrays.asList("noBanner"), events.names);
	}

	@Test
	public void aTapOpensTheClickPageAndBackEndsTheTap() throws Exception {
		VDOBannerView banner = readyBanner();
		WebView page = Host.webView(banner);
		// Returning true means the page does not follow the click itself; the launched activity
		// loads that URL instead.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://adserver.example/click/1"));
		ActivityController<? extends Activity> tap = Host.launchStarted();
		Bundle extras = tap.get().getIntent().getExtras();
		assertEquals(44291, extras.getInt("adCode"));
		assertEquals(44291, VDOCommons.convertAdTypeStringToID("vdobanner"));
		assertEquals("1", extras.getString("isClick"));
		assertEquals("http://adserver.example/click/1",
				shadowOf(Host.webView(tap.get().getWindow().getDecorView())).getLastLoadedUrl());
		assertTrue(banner.isBannerExpanded());
		assertSame(banner, VDO.currentBannerView);

		tap.get().onKeyDown(BACK.getKeyCode(), BACK);
		assertTrue(tap.get().isFinishing());
		// The tap is checked as ended only after the activity is driven through pause, stop and
		// destroy, as Android would do after finish.
		tap.pause().stop().destroy();
		assertFalse(banner.isBannerExpanded());
		assertEquals(Arrays.asList("bannerTapEnded"), events.names);
	}
}
