package com.elmelia.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * One ad: a banner (44291), fetched as soon as its VDOBannerView is made, or an in-app ad (44290),
 * fetched and shown in VDOWebActivity by loadAndDisplayAd. Fetch and parse results come on a
 * background thread and are handled on the main looper.
 */
public class VDOAdObject implements AdsFetchHelper.AdFetchEventListener, VDOParser.AdParseEventListener {

	private final Context context;
	private final String bannerSize;
	private final int location;
	private final VDOBannerView bannerView;
	private final Handler handler;
	private boolean adReady;
	private boolean playing;
	private Activity launcher;

	public VDOAdObject(Context context, String bannerSize, int location, VDOBannerView bannerView) {
		this.context = context;
		this.bannerSize = bannerSize;
		this.location = location;
		this.bannerView = bannerView;
		// The banner's page sends its click message here.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == VDOCommons.MESSAGE_TYPE_DATA_BANNER_CLICK) {
					openBannerClick((Bundle) msg.obj);
				}
			}
		};
		// Only a banner fetches here. An in-app ad waits for loadAndDisplayAd.
		if (bannerView != null) {
			fetch(VDOCommons.returnMinAdFetchTO());
		}
	}

	public int returnAdtypeForObject() {
		// The same codes are put under "adCode" in the bundles passed to VDOWebActivity.
		return bannerView != null ? 44291 : 44290;
	}

	public boolean isAdReady() {
		return adReady;
	}

	public void setPlayingstate(boolean isPlaying) {
		playing = isPlaying;
	}

	/**
	 * Fetches an in-app ad and shows it from the given activity, or from the context it was
	 * requested with when that is null. The wait is at least the channel's minimum ad timeout.
	 * While another ad plays the request is refused, with the "apl" tracker, as noInApp.
	 */
	public void loadAndDisplayAd(Activity activity, double timeOutSec) {
		if (VDOCommons.checkIfAdIsPlaying(false)) {
			VDO.noInApp(this);
			return;
		}
		launcher = activity;
		// For example, 5.0 s requested with a channel minimum of 8 waits 8 s.
		fetch(Math.max(timeOutSec, VDOCommons.returnMinAdFetchTO()));
	}

	private void fetch(double timeOutSec) {
		new AdsFetchHelper(this, timeOutSec, VDO.getApiKey(context), location, bannerSize, this, this)
				.fetchAdsFromServer();
	}

	public void adDataFetchStatus(boolean status, String adType) {
		Elmelia.VLog.d(this, "Fetch of " + adType + " done, status " + status);
		if (!status) {
			// A failed fetch takes the parse-failure path, so a banner gets a null bundle.
			adParseStatus(false, null);
		}
	}

	public void adParseStatus(final boolean status, final Bundle adData) {
		// Called from a background thread. The handling is posted to the main looper.
		handler.post(new Runnable() {
			public void run() {
				if (bannerView != null) {
					bannerView.adParseStatus(status, adData, handler);
				} else if (status) {
					// Changes the parsed bundle in place.
					adData.putInt("adCode", 44290);
					VDO.currentAdObject = VDOAdObject.this;
					setPlayingstate(true);
					startWebActivity(launcher != null ? launcher : context, adData);
				} else {
					// A failed in-app ad clears kTempLinearAds.
					PropertyList.setPropertyValueForKey("kTempLinearAds", null);
					VDO.noInApp(VDOAdObject.this);
				}
				// Set after dispatch, so isAdReady still gives the old value while the banner
				// handles the result.
				adReady = status;
			}
		});
	}

	private void openBannerClick(Bundle click) {
		click.putInt("adCode", 44291);
		click.putString("FormatType", "interstitial");
		// Marked expanded before VDOWebActivity starts.
		bannerView.setExpandState(true);
		VDO.currentBannerView = bannerView;
		startWebActivity(context, click);
	}

	private static void startWebActivity(Context from, Bundle extras) {
		Intent intent = new Intent(from, VDOWebActivity.class);
		intent.putExtras(extras);
		startActivity(from, intent);
	}

	static void startActivity(Context from, Intent intent) {
		if (!(from instanceof Activity)) {
			// Starting an activity from a context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK. Without it Android throws.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		from.startActivity(intent);
	}
}
