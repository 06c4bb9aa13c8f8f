/*
 * Fetches ads as a Thrift binary response, from a server or from a local file, decodes it and
 * hands each ad to a download task and an AdBatch. retrieveAds runs the shared RetrieveRunnable on
 * a new thread. retrieveFromServer builds the URL from sourceUrl plus device and app query
 * parameters and holds a partial wake lock during the request. Results and failures are reported
 * to AdManager through sendMessage codes, and willShutdown sets a flag that stops later downloads
 * and the batch flush.
 */
package com.prisadex.advertising;

import android.content.Context;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ImageView;

import com.prisadex.analytics.BinaryResponseHandler;
import com.prisadex.thrift.MMAdDownload;
import com.prisadex.thrift.MMSlotZeroResponse;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;

public class ThriftSource implements AdSource {

	/**
	 * Used as the server base URL by retrieveFromServer and as a file path by retrieveFromFile;
	 * setSource replaces it.
	 */
	String sourceUrl = "http://a.medialytics.com/ad";
	private boolean stopped = false;
	private Runnable retrieveTask = new RetrieveRunnable(this);


	Context context;


	/**
	 * Holds the wake lock of the most recent server retrieval.
	 */
	PowerManager.WakeLock wakeLock;

	public ThriftSource(Context context) {
		this.context = context;
	}

	/**
	 * AR and SR both carry the same width x height string, such as 480x800. lat and lon use the
	 * first two location entries, formatted by %f with six decimals.
	 */
	static String buildQueryString() {
		AdManager manager = AdManager.getInstance();
		String applicationId = manager.mService.getApplicationId();
		String sdkVersion = "2.2.9";
		String applicationVersion = manager.mService.getApplicationVersion();
		String schemaVersion = "2";
		String udid = DeviceUtils.hashUdid(DeviceUtils.getUdid());
		String displayMetricsString = null;
		Display display = DeviceUtils.getDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		String screenResolutionString = displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
		displayMetricsString = screenResolutionString;

		double[] theLocation = DeviceUtils.getLocation();

		String queryString = null;
		try {
			queryString = String.format("?appID=%s&appv=%s&p=%s&build=%s&AR=%s&SR=%s&udid=%s&lat=%f&lon=%f&d=%s&v=%s",
					applicationId,
					URLEncoder.encode(applicationVersion, "UTF-8"),
					schemaVersion,
					sdkVersion,
					screenResolutionString,
					displayMetricsString,
					udid,
					theLocation[0],
					theLocation[1],
					URLEncoder.encode(Platform.ANDROID_DEVICE, "utf-8"),
					URLEncoder.encode(Platform.ANDROID_VERSION, "utf-8")
					);
		} catch (UnsupportedEncodingException e) {

			// On this exception queryString stays null and is returned.
			Logger.debug("UTF-8 is not a supported encoding on this device: " + e.toString());
		}
		return queryString;
	}

	/**
	 * A Thrift decoding failure sends code 2 with the error text and returns without code 3;
	 * otherwise code 3 is sent after the loop.
	 */
	final void processResponse(byte[] binaryData) {
		AdManager manager = AdManager.getInstance();
		MMSlotZeroResponse theResponse = new MMSlotZeroResponse();
		try {
			TDeserializer des = new TDeserializer(new TBinaryProtocol.Factory());
			des.deserialize(theResponse, binaryData);
		} catch (TException e) {
			manager.sendMessage(2, "Could not process thrift: " + e.toString());
			return;
		}

		int numberOfAdvertisements = theResponse.getAdDownloadsSize();
		Logger.info("Advertisements in response: " + numberOfAdvertisements);

		Iterator<MMAdDownload> iter = theResponse.getAdDownloadsIterator();


		ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

		AdBatch theBatch = new AdBatch();

		while(iter.hasNext()) {
			MMAdDownload thriftAdDownload = iter.next();
			AdDownload ad = AdDownload.fromThrift(thriftAdDownload);
			// Once stopped, ads are still decoded but are neither downloaded nor added to the
			// batch.
			if(stopped) continue;
			// An ad that the batch cache already holds gets no download task and is marked as from
			// cache; both kinds are added to the cache.
			if(!theBatch.adCache.contains(ad)) {
				AdDownloadTask downloadTask = new AdDownloadTask(ad);
				downloadTask.start();
			} else {
				ad.setFromCache(true);
			}
			theBatch.adCache.add(ad);
			Logger.debug("Loaded advertisement: " + ad.getName());

		}
		if(!stopped) {
			theBatch.flush();
		}

		manager.sendMessage(3, null);

	}

	/**
	 * Without a network connection, only code 1 is sent.
	 */
	static void retrieveFromServer(ThriftSource source) {
		AdManager manager = AdManager.getInstance();
		if (!DeviceUtils.isNetworkAvailable()) {
			Logger.info("No network connection. Cannot complete ad server request...");
			manager.sendMessage(1, null);
		} else {
			String url = source.sourceUrl.concat(buildQueryString());
			Logger.info("Ad Server URL: " + url);
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			BinaryResponseHandler handler = new BinaryResponseHandler();
			// The partial wake lock keeps the CPU running during the request. If acquire is
			// refused, the request still proceeds. Each retrieval releases its own lock, even when
			// another has since replaced the field.
			PowerManager.WakeLock wakeLock = ((PowerManager) source.context.getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PrisadexUniversalSDK");
			source.wakeLock = wakeLock;
			try {
				wakeLock.acquire();
			} catch (SecurityException e) {
				Logger.error("Unable to acquire the partial wake lock..." + e.toString());
			}
			byte[] binaryData;
			try {
				binaryData = client.execute(get, handler);
			} catch (ClientProtocolException e) {
				Logger.error("Error processing ad server response: " + e.toString());
				binaryData = null;
			} catch (IOException e) {
				Logger.error("Error processing ad server response: " + e.toString());
				binaryData = null;
			}
			client.getConnectionManager().shutdown();
			// A null result, or one of zero or one byte, is treated as empty and sends code 3
			// without decoding.
			if (binaryData != null && binaryData.length > 1) {
				source.processResponse(binaryData);
			} else {
				Logger.debug("Empty response returned from the ad server");
				manager.sendMessage(3, null);
			}
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}

	// Reads a stored ad server response from the file named by the source
	static void retrieveFromFile(ThriftSource source) {
		AdManager manager = AdManager.getInstance();
		// Here the source must be a file path, not a URL.
		File file = new File(source.sourceUrl);
		if (file.exists()) {
			try {
				FileInputStream stream = new FileInputStream(file);
				// The buffer is sized from the file length cast to int, and readFully fills it.
				byte[] binaryData = new byte[(int) file.length()];
				new DataInputStream(stream).readFully(binaryData);
				stream.close();
				source.processResponse(binaryData);
			} catch (IOException e) {
				manager.sendMessage(2, "Error reading source: " + e.toString());
			}
		} else {
			manager.sendMessage(2, "DataSource does not exist: " + source.sourceUrl);
		}
	}

	/**
	 * Returns the full request URL, the base plus the current query string.
	 */
	public String getSource() {
		return sourceUrl + buildQueryString();
	}

	public void pauseDownloads() {

	}

	public void resumeDownloads() {

	}

	/**
	 * Each call starts a new thread on the same RetrieveRunnable instance.
	 */
	@Override
	public void retrieveAds() {
		Thread retrieveThread = new Thread(this.retrieveTask);
		retrieveThread.start();


	}

	@Override
	public void setSource(String source) {
		sourceUrl = source;
	}

	/**
	 * Only affects a processResponse that checks the flag afterwards; a server request already
	 * under way still proceeds.
	 */
	@Override
	public void willShutdown() {
		stopped = true;

	}

}
