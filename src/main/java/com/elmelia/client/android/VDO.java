/*
 * Holds SDK-wide static state: the key and start time set by initialize, a single event listener,
 * and fields that ads and activities read and write. initialize stores the key before it sets up
 * VDOCommons and starts BackgroundPlaylist, so later fetches can read the key through getApiKey.
 * Ad classes report events through the package-private static methods, which call the listener
 * only when one is set; events raised while it is null are lost.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's entry point: initialize with the application key, one listener for every ad event,
 * and the state the SDK's ads and activities share.
 */
public final class VDO {

	/**
	 * Implemented by the app and set with setListener; each forwarding method below calls the one
	 * matching callback.
	 */
	public interface AdEventListener {
		void displayedBanner(VDOBannerView adObject);

		void noBanner(VDOBannerView adObject);

		void bannerTapStarted(VDOBannerView adObject);

		void bannerTapEnded(VDOBannerView adObject);

		void interstitialWillShow(VDOAdObject adObject);

		void interstitialDidDismiss(VDOAdObject adObject);

		void playedInApp(VDOAdObject adObject);

		void noInApp(VDOAdObject adObject);

		void playedPreApp(VDOAdObject adObject);

		void noPreApp(VDOAdObject adObject);
	}

	static Activity currentActivity;
	/**
	 * Set by VDOAdObject.adParseStatus when an in-app ad starts playing.
	 */
	static VDOAdObject currentAdObject;
	/**
	 * Set by VDOAdObject.openBannerClick when a tapped banner opens VDOWebActivity.
	 */
	static VDOBannerView currentBannerView;
	static boolean dismiss;
	static Bitmap splashImage;
	static Handler splashHandler;
	/** Set once the playlist is loaded. */
	static final AtomicBoolean boLoaded = new AtomicBoolean(false);

	/**
	 * Null until initialize; isInitialized reports only whether this is set.
	 */
	private static String apiKey;
	/**
	 * Whole seconds; the integer division drops milliseconds, so 1234567 ms becomes 1234 s.
	 */
	private static long startTimeSec;
	private static AdEventListener listener;

	private VDO() {
	}

	/**
	 * Records the key and the start time, sets the device id, builds the server URLs and starts
	 * the playlist download.
	 */
	public static void initialize(String anApiKey, Context ctx) {
		// Stored first, because ad fetches read the key back through getApiKey.
		apiKey = anApiKey;
		startTimeSec = System.currentTimeMillis() / 1000;
		VDOCommons.initialize(ctx);
		VDOCommons.getURL();
		BackgroundPlaylist.getInstance(ctx.getApplicationContext(), anApiKey);
	}

	public static void setListener(AdEventListener aListener) {
		listener = aListener;
	}

	public static VDOAdObject requestInApp(Context ctx) {
		// The banner view is null, so the constructor does not fetch and the ad type is 44290;
		// fetching waits for loadAndDisplayAd. Each call returns a new object.
		return new VDOAdObject(ctx, null, 0, null);
	}

	public static boolean isInitialized(Context ctx) {
		// ctx is not used; the answer depends only on whether initialize has run.
		return apiKey != null;
	}

	public static String getApiKey(Context ctx) {
		return apiKey;
	}

	public static long getStartTimeSec(Context ctx) {
		return startTimeSec;
	}

	/**
	 * Each forwarder passes the event on only when a listener is set.
	 */
	static void displayedBanner(VDOBannerView banner) {
		if (listener != null) listener.displayedBanner(banner);
	}

	static void noBanner(VDOBannerView banner) {
		if (listener != null) listener.noBanner(banner);
	}

	static void bannerTapEnded(VDOBannerView banner) {
		if (listener != null) listener.bannerTapEnded(banner);
	}

	static void interstitialDidDismiss(VDOAdObject adObject) {
		if (listener != null) listener.interstitialDidDismiss(adObject);
	}

	static void noInApp(VDOAdObject adObject) {
		if (listener != null) listener.noInApp(adObject);
	}

	static void playedInApp(VDOAdObject adObject) {
		if (listener != null) listener.playedInApp(adObject);
	}

	static void noPreApp(VDOAdObject adObject) {
		if (listener != null) listener.noPreApp(adObject);
	}

	static void playedPreApp(VDOAdObject adObject) {
		if (listener != null) listener.playedPreApp(adObject);
	}
}
