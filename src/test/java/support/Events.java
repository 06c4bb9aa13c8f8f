/*
 * Records every callback as one string, in arrival order, in a synchronized list that tests
 * compare as a whole, and optionally echoes each one to standard output. Most callbacks record
 * only their name. didLoad and failedToLoad also record the network and the interstitial flag, and
 * failedToLoad adds the message in double quotes; this is the form the tests assert.
 */
package support;

import com.elmelia.client.android.VDO;
import com.elmelia.client.android.VDOAdObject;
import com.elmelia.client.android.VDOBannerView;
import com.rentavik.lib.component.IAdaptorListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An Elmelia listener, and a Rentavik adaptor listener, that records each event, and prints it
 * when asked.
 */
public class Events implements VDO.AdEventListener, IAdaptorListener {
	/**
	 * Tests compare this list as a whole, so any extra or missing callback fails them.
	 */
	public final List<String> names = Collections.synchronizedList(new ArrayList<String>());
	private final boolean print;

	public Events(boolean print) {
		this.print = print;
	}

	private void add(String name) {
		names.add(name);
		if (print) {
			System.out.println("listener: " + name);
		}
	}

	public void displayedBanner(VDOBannerView adObject) { add("displayedBanner"); }
	public void noBanner(VDOBannerView adObject) { add("noBanner"); }
	public void bannerTapStarted(VDOBannerView adObject) { add("bannerTapStarted"); }
	public void bannerTapEnded(VDOBannerView adObject) { add("bannerTapEnded"); }
	public void interstitialWillShow(VDOAdObject adObject) { add("interstitialWillShow"); }
	public void interstitialDidDismiss(VDOAdObject adObject) { add("interstitialDidDismiss"); }
	public void playedInApp(VDOAdObject adObject) { add("playedInApp"); }
	public void noInApp(VDOAdObject adObject) { add("noInApp"); }
	public void playedPreApp(VDOAdObject adObject) { add("playedPreApp"); }
	public void noPreApp(VDOAdObject adObject) { add("noPreApp"); }
	public void didLoad(String network, boolean isInterstitial) { add("didLoad " + network + " interstitial=" + isInterstitial); }
	/**
	 * A null message is recorded as the text null inside the quotes.
	 */
	public void failedToLoad(String network, boolean isInterstitial, String message) {
		add("failedToLoad " + network + " interstitial=" + isInterstitial + " \"" + message + "\"");
	}
}
