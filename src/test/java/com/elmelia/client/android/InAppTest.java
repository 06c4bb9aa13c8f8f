package com.elmelia.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class InAppTest extends ElmeliaRun {

	/**
	 * Used by most tests; it returns the launched in-app activity once its WebView has loaded
	 * content.
	 */
	private ActivityController<? extends Activity> showInApp() throws Exception {
		VDO.requestInApp(app).loadAndDisplayAd(null, 5.0);
		return Host.launchStarted();
	}

	private static WebView page(ActivityController<? extends Activity> controller) {
		return Host.webView(controller.get().getWindow().getDecorView());
	}

	@Test
	public void anInAppAdShowsAndBackClosesItAsPlayed() throws Exception {
		ActivityController<? extends Activity> inApp = showInApp();
		assertTrue(server.find("adFormat=inappvideo") != null);
		assertEquals(44290, inApp.get().getIntent().getIntExtra("adCode", 0));
		assertTrue(shadowOf(page(inApp)).getLastLoadDataWithBaseURL().data.contains("ElmeliaJS.goToApp()"));

		inApp.get().onKeyDown(BACK.getKeyCode(), BACK);
		assertTrue(inApp.get().isFinishing());
		inApp.pause().stop().destroy();
		// The list holds exactly these two events in this order, so interstitialWillShow is not
		// among them.
		assertEquals(Arrays.asList("interstitialDidDismiss", "playedInApp"), events.names);
	}

	@Test
	public void aRequestWhileOnePlaysIsRefusedWithApl() throws Exception {
		showInApp();
		// The first ad is still open, so this request is refused without a new fetch, and only one
		// inappvideo request reaches the server.
		VDO.requestInApp(app).loadAndDisplayAd(null, 5.0);
		assertEquals(Arrays.asList("noInApp"), events.names);
		String tracker = Host.await(() -> server.find("m=apl"));
		assertTrue(tracker, tracker.startsWith("/adserver/tracker.php?m=apl&at=banner&"));
		assertSignedTracker(tracker);
		assertEquals(1, server.requests().stream().filter(r -> r.contains("adFormat=inappvideo")).count());
	}

	@Test
	public void aFailedFetchSendsAtoAndLetsTheNextRequestThrough() throws Exception {
		server.setAdsOn(false);
		VDO.requestInApp(app).loadAndDisplayAd(null, 5.0);
		assertTrue(Host.await(() -> events.names.contains("noInApp")));
		assertSignedTracker(Host.await(() -> server.find("/adserver/tracker.php?m=ato&at=inapp&")));

		// Once the failed request is over, a new one gets through and shows, and no second noInApp
		// is added.
		server.setAdsOn(true);
		assertNotNull(showInApp());
		assertEquals(Arrays.asList("noInApp"), events.names);
	}

	@Test
	public void backOnAPageThatCanGoBackStays() throws Exception {
		ActivityController<? extends Activity> inApp = showInApp();
		// When the page has history, back steps back within the page and keeps the activity open.
		shadowOf(page(inApp)).setCanGoBack(true);
		inApp.get().onKeyDown(BACK.getKeyCode(), BACK);
		assertFalse(inApp.get().isFinishing());
		assertEquals(1, shadowOf(page(inApp)).getGoBackInvocations());
	}

	@Test
	public void thePageReachesTheJavaScriptBridge() throws Exception {
		ActivityController<? extends Activity> inApp = showInApp();
		WebView page = page(inApp);
		ElmeliaJSInterface bridge = (ElmeliaJSInterface) shadowOf(page).getJavascriptInterface("ElmeliaJS");

		// Other content is loaded first so that replay's reload of the ad page shows up in the
		// last loaded data.
		page.loadDataWithBaseURL(null, "other", "text/html", "utf-8", null);
		bridge.replay();
		Host.await(() -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("ElmeliaJS"));
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("ElmeliaJS"));

		bridge.loadVideo("http://adserver.example/content/v.mp4");
		// loadVideo starts a view intent for the video URL instead of playing it in the page.
		Intent video = Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://adserver.example/content/v.mp4", video.getDataString());

		bridge.goToApp();
		assertTrue(Host.await(() -> inApp.get().isFinishing()));
	}
}
