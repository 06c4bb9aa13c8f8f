/*
 * Drives the Elmelia SDK through its public calls under Robolectric. It initializes and waits for
 * the playlist, then loads a banner, finishes its page and taps it, which opens a second activity.
 * Next it shows an in-app ad and makes a second request while that ad plays. Finally it switches
 * the server's ads off, makes one more request, and prints every request the server received. Each
 * activity that is opened is closed with the back key and then destroyed.
 */
package com.elmelia.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.AdServer;
import support.Events;
import support.Host;

/**
 * The Elmelia SDK as an app uses it, against the ad-server stand-in: initialize, a banner shown
 * and tapped, an in-app ad shown and closed, and the trackers the server got.
 * Run: mvn -q test -Dtest=ElmeliaExample
 */
@RunWith(RobolectricTestRunner.class)
public class ElmeliaExample {
	/**
	 * A single ACTION_DOWN back-key event, reused to close both the tap page and the in-app ad.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Test
	public void run() throws Exception {
		AdServer server = AdServer.start();
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		// VDO forwards events only while a listener is set, so the listener must be in place
		// before initialize or early events are dropped.
		VDO.setListener(new Events(true));
		VDO.initialize("demo-key-42", app);
		// The printed close-button delay and ad title come from the playlist, so they are read
		// only after boLoaded turns true.
		Host.await(() -> VDO.boLoaded.get());
		System.out.println("playlist loaded: VDO.boLoaded=" + VDO.boLoaded.get()
				+ ", close button after " + VDOCommons.showCloseButtonAfter() + " s, ad title \""
				+ VDOCommons.returnAdTitle() + "\"");

		VDOBannerView banner = new VDOBannerView(app, "320X48", 1);
		Host.await(() -> Host.bannerReady(banner));
		app.setContentView(banner);
		WebView page = Host.webView(banner);
		// Robolectric does not finish page loads by itself, so onPageFinished is called directly;
		// the banner's client then reports displayedBanner.
		shadowOf(page).getWebViewClient().onPageFinished(page, null);
		System.out.println("banner tapped");
		// Because the banner is the page's event listener, the override builds a click Bundle and
		// sends the click message. VDOAdObject's handler then marks the banner expanded and starts
		// VDOWebActivity.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://adserver.example/click/banner");
		ActivityController<? extends Activity> tap = Host.launchStarted();
		System.out.println("tap page: " + shadowOf(Host.webView(tap.get().getWindow().getDecorView())).getLastLoadedUrl()
				+ ", banner expanded: " + banner.isBannerExpanded());
		tap.get().onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		tap.pause().stop().destroy();

		// With a null activity the ad is started from app, the context it was requested with; 5.0
		// s is raised to the channel minimum when that is larger.
		VDO.requestInApp(app).loadAndDisplayAd(null, 5.0);
		ActivityController<? extends Activity> inApp = Host.launchStarted();
		System.out.println("in-app ad shown in " + inApp.get().getClass().getSimpleName() + "; a second request meanwhile:");
		// The first ad is still playing here, so this request goes through the refused path that
		// reports noInApp.
		VDO.requestInApp(app).loadAndDisplayAd(null, 5.0);
		inApp.get().onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		inApp.pause().stop().destroy();

		System.out.println("ad server without ads; one more in-app request:");
		server.setAdsOn(false);
		VDO.requestInApp(app).loadAndDisplayAd(null, 5.0);
		// The loop below lists the server's requests only after both of these tracker requests
		// have arrived.
		Host.await(() -> server.find("m=ato"));
		Host.await(() -> server.find("m=apl"));
		for (String request : server.requests()) {
			System.out.println("server got: " + request);
		}
	}
}
