/*
 * Requests each given URL in turn in a ThreadTask background call, reading one byte of each
 * response and discarding it.
 */
package com.elmelia.client.android;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class FollowUrlTask extends ThreadTask<String,Void,Void> {
	@Override
	public Void doInBackground(String...urls) {
		// A failing URL is logged at info level and the loop moves on to the next one.
		for (int i = 0; i < urls.length; i++) {
			try {
				String urlStr = urls[i];
				Elmelia.VLog.d(this, "FOLLOWING URL = " + urlStr);
				URL url = new URL(urlStr);
				URLConnection urlConnection = url.openConnection();
				InputStream in = urlConnection.getInputStream();
				try {
					// reading a single byte is enough to complete the request
					in.read();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				Elmelia.VLog.i(this, "Exception while following URL connection " + e + " - " + urls[i]);
			}
		}
		return null;		
	}
}
