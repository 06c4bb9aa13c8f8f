package com.rentavik.lib.component.networkcomponent.ivdopia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.elmelia.client.android.VDOBannerView;
import com.elmelia.client.android.VDOWebActivity;
import com.rentavik.lib.component.IRentavikAdaptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import standin.AdServer;
import support.Events;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class IvdopiaAdaptorTest {
	private final Events events = new Events(false);
	private AdServer server;
	private Activity host;
	/* Held as the Rentavik SDK holds it: the Elmelia listener reaches it only weakly. */
	private IvdopiaAdaptor adaptor;

	@Before
	public void start() throws Exception {
		server = AdServer.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Builds a map from alternating keys and values, so it needs an even number of arguments.
	 */
	private static Map<String, String> params(String... pairs) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		return params;
	}

	private IvdopiaAdaptor adaptor(Map<String, String> params) {
		// Each call replaces the field, so only the latest adaptor stays strongly held.
		adaptor = (IvdopiaAdaptor) new IvdopiaAdaptorFactory().create(host, "RentavikAdView1");
		adaptor.setAdaptorListener(events);
		adaptor.setServerParameters(params);
		return adaptor;
	}

	private IvdopiaAdaptor banner(String location) {
		return adaptor(params("appKey", "k", "adType", "banner", "bannerSize", "320x48", "bannerLocation", location));
	}

	private IvdopiaAdaptor inApp() {
		return adaptor(params("appKey", "k", "adType", "inApp"));
	}

	@Test
	public void parametersAreCheckedForEachAdType() {
		assertEquals(IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE, banner("top").getAdType());
		assertEquals(IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE, inApp().getAdType());
		// Each map breaks one requirement: no appKey, an unknown ad type, an unaccepted banner
		// size, or an unaccepted location.
		for (Map<String, String> bad : Arrays.asList(
				params("adType", "inApp"),
				params("appKey", "k", "adType", "video"),
				params("appKey", "k", "adType", "banner", "bannerSize", "728x90", "bannerLocation", "top"),
				params("appKey", "k", "adType", "banner", "bannerSize", "320x48", "bannerLocation", "middle"))) {
			try {
				adaptor(bad);
				// Reached only if the adaptor accepted the map; a thrown IllegalArgumentException
				// skips it and the loop goes on.
				throw new AssertionError("accepted " + bad);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void aDisplayedBannerLoadsAtTheBottom() throws Exception {
		View ad = banner("bottom").getNewAd();
		VDOBannerView banner = Host.find(ad, VDOBannerView.class);
		// A bottom location sets ALIGN_PARENT_BOTTOM on the banner's layout parameters.
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		assertTrue(Host.await(() -> Host.bannerReady(banner)));
		host.setContentView(ad);
		WebView page = Host.webView(ad);
		// As with a bare banner, the page finishing is what makes it report, and the adaptor
		// passes that on as didLoad.
		shadowOf(page).getWebViewClient().onPageFinished(page, null);
		assertEquals(Arrays.asList("didLoad ivdopia interstitial=false"), events.names);
	}

	@Test
	public void noBannerFailsToLoadAtTheTop() {
		// precacheAd returns the view before any ad has arrived, and attaching it at once gives
		// failedToLoad with an empty message.
		View ad = banner("top").precacheAd();
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) Host.find(ad, VDOBannerView.class).getLayoutParams();
		assertEquals(RelativeLayout.TRUE, layout.getRule(RelativeLayout.ALIGN_PARENT_TOP));
		assertEquals(0, layout.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		host.setContentView(ad);
		assertEquals(Arrays.asList("failedToLoad ivdopia interstitial=false \"\""), events.names);
	}

	@Test
	public void aPlayedInAppAdLoads() throws Exception {
		// getNewAd returns no view for an in-app ad, and didLoad is checked only after the
		// launched activity is closed with back and destroyed.
		assertNull(inApp().getNewAd());
		ActivityController<? extends Activity> inApp = Host.launchStarted();
		inApp.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		inApp.pause().stop().destroy();
		assertEquals(Arrays.asList("didLoad ivdopia interstitial=true"), events.names);
	}

	@Test
	public void noInAppAdFailsToLoad() throws Exception {
		server.setAdsOn(false);
		inApp().getNewAd();
		// Waits for the failure, which arrives after getNewAd has returned.
		assertTrue(Host.await(() -> !events.names.isEmpty()));
		assertEquals(Arrays.asList("failedToLoad ivdopia interstitial=true \"\""), events.names);
	}

	@Test
	public void theLauncherNamesTheWebActivityAndReportsFailures() {
		IvdopiaAdaptor adaptor = inApp();
		// The launcher intent targets VDOWebActivity, and an activity-not-found report is passed
		// on as failedToLoad carrying its message.
		assertEquals(VDOWebActivity.class.getName(), adaptor.getIntent().getComponent().getClassName());
		adaptor.onActivityNotFound("no activity");
		assertEquals(Arrays.asList("failedToLoad ivdopia interstitial=true \"no activity\""), events.names);
		// Interstitial precaching is not supported, while the banner precache action is recognized
		// by its string code.
		assertFalse(adaptor.supports(IRentavikAdaptor.AdaptorAction.PRECACHE_INTERSTITIAL.getCode()));
		assertTrue(adaptor.supports("precacheBanner"));
	}
}
