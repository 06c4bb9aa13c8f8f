package com.prisadex.advertising;

import java.util.ArrayList;

/**
 * The ads of one retrieval; flush hands them to the AdManager.
 */
class AdBatch {
	final ArrayList<AdDownload> adCache = new ArrayList<AdDownload>();

	/**
	 * Adds under the lock of manager.ads. Clearing afterwards makes a second flush add nothing.
	 */
	void flush() {
		AdManager manager = AdManager.getInstance();
		synchronized (manager.ads) {
			manager.ads.addAll(adCache);
		}
		Logger.info("Flushed " + adCache.size() + " advertisements");
		adCache.clear();
	}
}
