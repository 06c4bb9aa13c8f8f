/*
 * Downloads the ad playlist on a background thread, loads it into PropertyList and builds a
 * tracker string for each ad type and tracker type. A single instance is kept. getInstance updates
 * its key and calls revive, which starts a new thread only when the last one has ended and then
 * wakes any thread waiting on objMutex. VDO.boLoaded is set only after both the load and the
 * tracker build succeed.
 */
package com.elmelia.client.android;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.EnumMap;
import java.util.Map;

class BackgroundPlaylist implements Runnable {
	private static BackgroundPlaylist bgd = null;
	private Thread thd;
	private static final Object objMutex = new Object();
	private Context mCtx;
	private String apiKey;

	/**
	 * Synchronized so two callers cannot create two instances; the key from the latest call
	 * replaces the stored one.
	 */
	static synchronized BackgroundPlaylist getInstance(Context ctx, String anApiKey) {
		if (bgd == null) {
			bgd = new BackgroundPlaylist(ctx, anApiKey);
		}
		bgd.apiKey = anApiKey;
		bgd.revive(ctx);
		return bgd;
	}
	
	/**
	 * Starts the fetch thread at once, so creating the instance begins a download.
	 */
	private BackgroundPlaylist(Context aCtx, String anApiKey) {
		mCtx = aCtx;
		apiKey = anApiKey;
		thd = new Thread(this);
		thd.start();
	}
	/**
	 * The context is replaced only when a new thread is started.
	 */
	private void revive(Context ctx) {
		if (thd == null || thd.getState() == Thread.State.TERMINATED) {
			mCtx = ctx;
			thd = new Thread(this);
			thd.start();
		}
		synchronized (objMutex) {
			objMutex.notifyAll();
		}		
	}
	public void run() {
		Elmelia.VLog.d(this,"run method called on thread:" + thd.getId());
		long errorCount = 0;
		try {
			fetchPlayList();
		}
		catch (Exception e) {
			errorCount++;
			Elmelia.VLog.d(this,"Exception in background thread: " + Elmelia.getExceptionStack(e) + e);

		}
	}
		private boolean fetchPlayList() throws Exception {
			boolean error = false;
			boolean bContentDownloaded = false;
			HttpURLConnection urlConnection = null;
			try {
				Elmelia.VLog.d(this,"Starting plist download");
				String adListUrlStr = VDOCommons.getPlaylistUrl(apiKey, mCtx);
				Elmelia.VLog.v(this, "PL url = " + adListUrlStr);
				URL adListUrl = new URL(adListUrlStr);
				URLConnection adListConn = adListUrl.openConnection();
				// A read that stalls for 3000 ms fails and is reported as an error, so false is
				// returned.
				adListConn.setReadTimeout(3000); 
				try {
					InputStream adListIS = adListConn.getInputStream();
					PropertyList.initialize(adListIS);
					createTrackers(PropertyList.getConfiguration("basetracker"));
					VDO.boLoaded.set(true);
				}
				catch(Exception e) {
					Elmelia.VLog.d(this,"Exception in background thread in function fetchPlayList: " + " " + Elmelia.getExceptionStack(e) + e);
				    error = true;
				}		
			}
			catch(Exception e) {
				Elmelia.VLog.d(this,"Exception in background thread in function fetchPlayList: " + " " + Elmelia.getExceptionStack(e) + e);
				error = true;
			}finally {
				if (bContentDownloaded) {
					urlConnection.disconnect();
				}
			}
			return !error;
		}
		/**
		 * For each ad type, one map is filled from the base tracker, with macros substituted per
		 * tracker type, and stored under the ad type name followed by tracker, so AdType X goes
		 * under Xtracker. A null base tracker gives null values.
		 */
		void createTrackers(String baseTracker) {
			for (Elmelia.AdType at : Elmelia.AdType.values()) {
				EnumMap <Elmelia.TrackerType ,String> trkListMap = new EnumMap<Elmelia.TrackerType,String>(Elmelia.TrackerType.class);
				String zoneid = "na";
				String pos = "na";
				Map<String ,String > replaceMap = Elmelia.createInitReplaceMap(zoneid,pos,at,apiKey);
				for (Elmelia.TrackerType tt : Elmelia.TrackerType.values()) {
					String finalTrkList = null;
					Elmelia.updateReplaceMap(replaceMap, tt);
					// with replacement macros
					if (baseTracker != null)
						finalTrkList = Elmelia.replaceVars(baseTracker,replaceMap);
					trkListMap.put(tt,finalTrkList);
					String trck = at.toString().concat("tracker");					
					Elmelia.VLog.d(this, "Created tracker :" +  trck + "And value :" + trkListMap);
					PropertyList.setPropertyValueForKey(trck, trkListMap);
				}
			}
		}

	}
