package com.elmelia.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

/**
 * The view an ad page shows in: a WebView with the SDK's JavaScript interface. Made by a
 * VDOBannerView it is the banner: a finished page reports displayedBanner and a tapped link sends
 * the click message to the banner. Made by InterstitialHelper it fills VDOWebActivity and tells
 * its animationEndListener when it has entered and when it exits.
 */
class VDOWebViewClient extends RelativeLayout implements ElmeliaJSInterface.ElmeliaJSInterfaceListener {

	interface animationEndListener {
		void onExitAnimationEnd(boolean status);

		void onEnterAnimationEnd(Bundle extras);
	}

	private final WebView webView;
	private final Bundle adData;
	private animationEndListener animationListener;
	private VDOBannerView eventListener;

	VDOWebViewClient(Activity activity, final Bundle extras, final animationEndListener listener) {
		this(activity, null, extras);
		animationListener = listener;
		// Posted, so onEnterAnimationEnd runs after the constructor returns, not inside it.
		post(new Runnable() {
			public void run() {
				listener.onEnterAnimationEnd(extras);
			}
		});
	}

	VDOWebViewClient(Context context, AttributeSet attrs, Bundle extras, VDOBannerView banner) {
		this(context, attrs, extras);
		eventListener = banner;
	}

	private VDOWebViewClient(Context context, AttributeSet attrs, Bundle extras) {
		super(context, attrs);
		// The bundle itself is kept; replay and clicks read it later.
		adData = extras;
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach the interface under the name "ElmeliaJS".
		webView.addJavascriptInterface(new ElmeliaJSInterface(this), "ElmeliaJS");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Only a banner, which has an event listener, reports displayedBanner.
				if (eventListener != null) {
					eventListener.displayedBanner();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (eventListener == null) {
					// Without a banner the WebView loads the URL itself.
					return false;
				}
				// A copy, so the click fields do not end up in the ad's own bundle.
				Bundle click = new Bundle(adData);
				click.putString("isClick", "1");
				click.putString("clickurl", url);
				eventListener.sendMessage(Message.obtain(null, VDOCommons.MESSAGE_TYPE_DATA_BANNER_CLICK, click));
				// The banner handles the click, so the WebView does not load the URL.
				return true;
			}
		});
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	void setEventListener(VDOBannerView listener) {
		eventListener = listener;
	}

	void loadAdData(String data, boolean isUrl) {
		if (isUrl) {
			webView.loadUrl(data);
		} else {
			// The ad is inline HTML with no base URL.
			webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		}
	}

	/**
	 * True when a history step used the back press. False leaves the press to the caller.
	 */
	boolean goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	void exitFromActivity(animationEndListener listener) {
		if (listener != null) {
			// The exit is reported at once. With no listener nothing happens.
			listener.onExitAnimationEnd(true);
		}
	}

	void destroy() {
		webView.destroy();
	}

	/* The page calls these on its own thread: the work is posted to this view's thread. */

	public void replay() {
		post(new Runnable() {
			public void run() {
				// Reloads the stored AdData as HTML, never as a URL.
				loadAdData(adData.getString("AdData"), false);
			}
		});
	}

	public void goToApp() {
		post(new Runnable() {
			public void run() {
				exitFromActivity(animationListener);
			}
		});
	}

	public void playVideo(final String url) {
		post(new Runnable() {
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "video/*");
				// Adds FLAG_ACTIVITY_NEW_TASK when the view's context is not an Activity.
				VDOAdObject.startActivity(getContext(), intent);
			}
		});
	}
}
