/*
 * Hosts the Elmelia adaptor through IvdopiaAdaptorFactory, making one adaptor per view id. Each
 * adaptor gets the shared Events listener and a map of server parameters, and is kept in adaptors.
 * A banner and an in-app ad are run first, then both again after the server's ads are switched
 * off. Each wait ends on whichever outcome comes first, so the same code covers both the loaded
 * and the no-ad cases.
 */
package com.rentavik.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.elmelia.client.android.VDOBannerView;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.ivdopia.IvdopiaAdaptorFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.AdServer;
import support.Events;
import support.Host;

/**
 * The Rentavik SDK's part as host of the Elmelia adaptor plug-in, with ads from the ad-server
 * stand-in: a banner and an in-app ad, then both again while the server has no ad.
 * Run: mvn -q test -Dtest=AdaptorExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptorExample {
	/**
	 * One Events object serves all adaptors; its names list grows with every event, and showInApp
	 * compares that list's size before and after a request.
	 */
	private final Events events = new Events(true);
	private final List<IRentavikAdaptor> adaptors = new ArrayList<IRentavikAdaptor>();
	private AdServer server;
	private Activity host;

	@Test
	public void run() throws Exception {
		server = AdServer.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();

		System.out.println("banner 320x48 at the bottom:");
		// Each call passes a new view id, so every step gets a fresh adaptor.
		showBanner("RentavikAdView1");
		System.out.println("in-app ad:");
		showInApp("RentavikAdView2");

		server.setAdsOn(false);
		System.out.println("the ad server has no ad; banner:");
		showBanner("RentavikAdView3");
		System.out.println("the ad server has no ad; in-app ad:");
		showInApp("RentavikAdView4");
	}

	private IRentavikAdaptor adaptor(String viewId, String adType) {
		// The adaptor is created for the host activity and the view id, and the listener and
		// parameters are set before any ad is requested.
		IRentavikAdaptor adaptor = new IvdopiaAdaptorFactory().create(host, viewId);
		adaptor.setAdaptorListener(events);
		// Every adaptor gets the same parameters, differing only in adType, "banner" or "inApp".
		Map<String, String> params = new HashMap<String, String>();
		params.put("appKey", "demo-key-42");
		params.put("adType", adType);
		params.put("bannerSize", "320x48");
		params.put("bannerLocation", "bottom");
		adaptor.setServerParameters(params);
		adaptors.add(adaptor);
		return adaptor;
	}

	private void showBanner(String viewId) throws Exception {
		// precacheAd returns the view to place on screen; the VDOBannerView is searched for inside
		// it.
		View ad = adaptor(viewId, "banner").precacheAd();
		VDOBannerView banner = Host.find(ad, VDOBannerView.class);
		// With ads on, the banner becomes ready. With ads off it may never be ready, so the banner
		// tracker request reaching the server also ends the wait.
		Host.await(() -> Host.bannerReady(banner) || server.find("m=ato&at=banner") != null);
		host.setContentView(ad);
		WebView page = Host.webView(ad);
		// When no ad page was loaded there may be no WebView, so onPageFinished is called only
		// when one is found.
		if (page != null) {
			shadowOf(page).getWebViewClient().onPageFinished(page, null);
		}
	}

	private void showInApp(String viewId) throws Exception {
		int before = events.names.size();
		adaptor(viewId, "inApp").getNewAd();
		// The wait ends on either a new event, such as a no-ad report, or an activity started to
		// show the ad.
		Host.await(() -> events.names.size() > before || shadowOf(host).peekNextStartedActivity() != null);
		// An activity is brought up and closed only when one was started; otherwise the event that
		// ended the wait is the outcome.
		if (shadowOf(host).peekNextStartedActivity() != null) {
			ActivityController<? extends Activity> inApp = Host.launchStarted();
			System.out.println("in-app ad shown in " + inApp.get().getClass().getSimpleName() + "; back pressed");
			inApp.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			inApp.pause().stop().destroy();
		}
	}
}
