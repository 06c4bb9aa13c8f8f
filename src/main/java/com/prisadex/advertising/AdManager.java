package com.prisadex.advertising;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's manager: started by the application with its Context and a Handler that receives the
 * SDK's messages (1 no network, 2 error with its text, 3 ads retrieved). Flushed batches add their
 * ads to ads.
 */
public class AdManager {
	private static AdManager instance;

	final Context context;
	final Service mService;
	/**
	 * AdBatch.flush adds to this list while holding its lock.
	 */
	final List<AdDownload> ads = new ArrayList<AdDownload>();
	private final Handler handler;

	private AdManager(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.mService = new Service(context);
	}

	public static synchronized void start(Context context, Handler handler) {
		// Each call replaces the instance, and the ads of the previous one go with it.
		instance = new AdManager(context, handler);
	}

	public static synchronized AdManager getInstance() {
		// Null until start has been called.
		return instance;
	}

	void sendMessage(int what, String text) {
		Logger.debug("Message " + what + ": " + text);
		// Arrives on the handler's looper with the text as obj.
		handler.obtainMessage(what, text).sendToTarget();
	}

	/**
	 * The application the ads are requested for.
	 */
	static class Service {
		private final Context context;

		Service(Context context) {
			this.context = context;
		}

		String getApplicationId() {
			return context.getPackageName();
		}

		String getApplicationVersion() {
			try {
				return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				// "unknown" when the package is not found.
				return "unknown";
			}
		}
	}
}
