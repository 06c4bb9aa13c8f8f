/*
 * A Thread that copies an ad's URL content into the "prisadex" folder of the cache, naming the
 * file after the ad. An existing file with that name is overwritten. Failures are logged, not
 * thrown. cacheDir goes through AdManager.getInstance, so AdManager.start must have run first.
 */
package com.prisadex.advertising;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads one ad's content into the application's cache, folder "prisadex", under the ad's name.
 */
class AdDownloadTask extends Thread {
	private final AdDownload ad;

	AdDownloadTask(AdDownload ad) {
		super("AdDownloadTask " + ad.getName());
		this.ad = ad;
	}

	static File cacheDir() {
		return new File(AdManager.getInstance().context.getCacheDir(), "prisadex");
	}

	@Override
	public void run() {
		File dir = cacheDir();
		// The result of mkdirs is ignored; when the folder already exists the download proceeds as
		// usual.
		dir.mkdirs();
		try {
			InputStream in = new URL(ad.url).openStream();
			OutputStream out = new FileOutputStream(new File(dir, ad.getName()));
			try {
				byte[] buffer = new byte[4096];
				int read;
				// read returns -1 at the end of the stream, and only the bytes actually read are
				// written, so a short final chunk is copied exactly.
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
				out.close();
			}
			Logger.info("Downloaded advertisement: " + ad.getName());
		} catch (Exception e) {
			Logger.error("Could not download " + ad.url + ": " + e.toString());
		}
	}
}
