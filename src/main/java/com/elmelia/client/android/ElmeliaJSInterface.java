/*
 * Bridges JavaScript calls from a WebView to a listener: each @JavascriptInterface method logs and
 * forwards to its matching listener method, with loadVideo handing its URL to playVideo.
 */
package com.elmelia.client.android;

import android.webkit.JavascriptInterface;

class ElmeliaJSInterface {
	private ElmeliaJSInterfaceListener helper;

	public ElmeliaJSInterface(ElmeliaJSInterfaceListener helper) {
		this.helper = helper;
	}

	@JavascriptInterface
	public void replay() {
		Elmelia.VLog.d(this, "Replaying the VIDEO");
		helper.replay();
	}

	@JavascriptInterface
	public void goToApp() {
		Elmelia.VLog.d(this, "Skipping to Application");
		helper.goToApp();
	}

	@JavascriptInterface
	public void loadVideo(String url) {
		Elmelia.VLog.d(this, "Playing the Video from the URL = " + url);
		helper.playVideo(url);
	}

	interface ElmeliaJSInterfaceListener {

		void replay();

		void goToApp();

		void playVideo(String url);

	}

}
