/*
 * Shared static toolkit for the ad client: level-filtered logging, timing and size limits, and
 * signed request URLs built by filling bracketed placeholders through regex replacement maps. URL
 * building runs createInitReplaceMap, then replaceVars, then signUrl, which hashes the filled
 * query and so must come last. File helpers read, write, rename and delete ad files inside one
 * subdirectory of the app cache, and checkAdFileValidity deletes any file it cannot open. Mutable
 * settings live in static fields, some as AtomicInteger, shared by all callers.
 */
package com.elmelia.client.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class Elmelia {

	private final static String		LOG						= "VDO";
	final static String				PLAYLIST_VER		= "2_8_A";
 	
	// NOTE: Avoid expensive operations (string appends, etc) in VLogs since they
	// are not enclosed properly. Perhaps check log level before using...
	static class VLog {

		/**
		 * Compared against the priorities passed below, which match the android.util.Log
		 * constants; at 6 only e() prints, and lowering it to 3 also lets d(), i() and w()
		 * through.
		 */
		static int level = 6;

		
		static void e(Object o, String s) {
			log(6, o, s);
		}

		static void w(Object o, String s) {
			log(5, o, s);
		}

		static void i(Object o, String s) {
			log(4, o, s);
		}

		static void d(Object o, String s) {
			log(3, o, s);
		}

		static void v(Object o, String s) {
			log(2, o, s);
		}
		
		
		/**
		 * Logs nothing at any level, unlike v().
		 */
		public static void x(Object o, String s) { /* DO NOTHING by default*/}

		private static void log(int priority, Object o, String s) {
			if (priority >= level) {
				// The tag is always LOG and the message is prefixed by getName(o), e.g. the String
				// "Elmelia" gives "Elmelia:" followed by the text.
				Log.println(priority, LOG, getName(o) + ":" + s);
			}
		}

	}
	/**
	 * Durations are in seconds unless named MSEC: 10 * 60 is 600 s, and PLIST_VALID_DUR_SEC_MAX is
	 * 2,678,400 s, or 31 days.
	 */
	final static long					AD_FETCH_COOLDOWN_PERIOD_SEC	= 10 * 60;
	final static long					PLIST_FETCH_PERIOD_MINIMUM_SEC																																																										= 1 * 60;
	final static long					MAX_LOADING_MSEC	= 2000;														
	final static long					PLIST_VALID_DUR_SEC_MAX			= 60 * 60 * 24 * 31;											
	final static int					PLIST_VALID_DUR_SEC_DEFAULT																																															= 600;																
	final static int					BANNER_AD_DURATION						= 30;
	final static int					ONLINE_AD_WAIT_PERIOD_SEC				= 0;
	final static long								AD_MAX_CACHED					= 3;
	/**
	 * 5242880 bytes is 5 * 1024 * 1024, or 5 MiB.
	 */
	final static long								AD_LENGTH_MAX_BYTES	= 5242880;
	/**
	 * Bracketed tokens are filled by replaceVars through the REPLACE_STR_KEY patterns, and
	 * [vdo_sign] after t= is filled last by signUrl.
	 */
	final static String					PLAYLIST_URL						= "https://adserver.example/adserver/iphone.php?ver=[vdo_ver]&di=[vdo_di]&ak=[vdo_ak]&nt=[vdo_nt]&dt=[vdo_dt]&al=0.0&lo=0.0&lt=0.0&st=[vdo_st]&du=[vdo_du]&rf=1&os=[vdo_os]&t=[vdo_sign]";

	/**
	 * These are regular expressions for String.replaceAll, so the brackets are escaped to match
	 * literally.
	 */
	final static String					REPLACE_STR_KEY_VER				= "\\[vdo_ver\\]";
	final static String					REPLACE_STR_KEY_DEVID			= "\\[vdo_di\\]";
	final static String					REPLACE_STR_KEY_AK	= "\\[vdo_ak\\]";
	final static String					REPLACE_STR_KEY_DEVTYPE	= "\\[vdo_dt\\]";
	final static String					REPLACE_STR_KEY_SIGN	= "\\[vdo_sign\\]";
	final static String					REPLACE_STR_KEY_ADID			= "\\[vdo_ai\\]";
	final static String					REPLACE_STR_KEY_CHID			= "\\[vdo_chi\\]";
	final static String					REPLACE_STR_KEY_ADTYPE		= "\\[vdo_at\\]";
	final static String					REPLACE_STR_KEY_TS					= "\\[vdo_ts\\]";
	final static String					REPLACE_STR_KEY_DUR					= "\\[vdo_du\\]";
	final static String					REPLACE_STR_KEY_CID					= "\\[vdo_ci\\]";
	final static String					REPLACE_STR_KEY_OS					= "\\[vdo_os\\]";
	final static String					REPLACE_STR_KEY_NT					= "\\[vdo_nt\\]";
	final static String					REPLACE_STR_KEY_ST					= "\\[vdo_st\\]";
	final static String					REPLACE_STR_KEY_MEAS				= "\\[vdo_measure\\]";
	static String					CHSETTINGS_SKIPAS						= "skipas";
	static String					CHSETTINGS_CHID							= "channelid";
	static String					CHSETTINGS_MAXCACHED_DICT		= "maxcached";
	final static String					PARTIAL_FILE_NAME						= "vdo_298379dks_partial";
	final static String					STR_BUTTON_SKIP_BEFORE_PREAPP			= "Loading app ...";
	final static String					STR_BUTTON_SKIP_BEFORE_INAPP			= "";
	final static String					STR_BUTTON_SKIP_AFTER					= "Skip";
	final static String					STR_BUTTON_LEARN_MORE					= "Learn more";
	final static String					STR_BUTTON_ELMELIA							= "Ads by iElmelia";
	/**
	 * 7 * 24 * 60 * 60 is 604,800 s, one week.
	 */
	final static	long						PRECACHE_TIME_LIMIT_SEC				= 7 * 24 * 60 * 60;
	/**
	 * AtomicInteger lets single reads and updates of these settings happen from different threads.
	 */
	static AtomicInteger			skipSecs					= new AtomicInteger(5);
	static AtomicInteger			chId							= new AtomicInteger(-1);
	static AtomicInteger			adDuration				= new AtomicInteger(30);
	static boolean						initialized				= false;
	static String			devId							= "noinit";
	static String							VDO_DIR_NAME			= "vdo_239vhqeqf";

	static String							AD_FILE_PREFIX		= "vdo_239vhqeqf_";

	

	static void beginSession(final Context ctx,final String apiKey) {

	}

	static void endSession(final Context ctx, String apiKey) {

	}

	

	/**
	 * Null gives "", a String is used as given, and any other object gives its class name after
	 * the last dot, e.g. a VLog instance yields "Elmelia$VLog" because nested class names keep the
	 * $ part.
	 */
	static String getName(Object o) {

		String name = "";
		if (o == null) {
			name = "";
		}
		else if (o instanceof String) {
			name = (String) o;
		}
		else {
			String FQClassName = o.getClass().getName();
			int firstChar;
			firstChar = FQClassName.lastIndexOf('.') + 1;
			if (firstChar > 0) {
				FQClassName = FQClassName.substring(firstChar);
			}
			name = FQClassName;
		}

		return name;
	}

	static String getExceptionStack(Exception e) {

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// Closing the PrintWriter flushes it, so the StringWriter holds the whole trace.
		e.printStackTrace(pw);
		pw.close();

		return sw.toString();
	}

	/**
	 * Applies each key as a regex to the running result; HashMap order is unspecified, which only
	 * matters if a value contains another key's token. Every value must be non-null, since
	 * replaceAll rejects a null replacement, and tokens with no key stay in the text.
	 */
	static String replaceVars(String in, Map<String, String> replacementMap) {

		String out = in;
		for (Iterator<String> iterator = replacementMap.keySet().iterator(); iterator.hasNext();) {
			String from = iterator.next();

			String to = replacementMap.get(from);
			out = out.replaceAll(from, to);
		}

		VLog.x("Elmelia", in + " converted to " + out);
		return out;
	}

	/**
	 * Each toString returns the constant's own name, which becomes the [vdo_at] value.
	 */
	public enum AdType {
		preapp{
			@Override
			public String toString() {				
				return "preapp";
			}
		}, 
		inapp{
			@Override
			public String toString() {
				return "inapp";
			}
		}, 
		banner{
			@Override
			public String toString() {
				return "banner";
			}
		}, 
		na{
			@Override
			public String toString() {
				return "na";
			}
		};
	}
	
	
	/**
	 * Fills version, API key, campaign and ad ids, the URL-encoded "A_" plus device model (spaces
	 * become '+'), the device id from VDOCommons.devId and the ad type; network, start time,
	 * duration and OS tokens are left for the Context overload.
	 */
	static Map<String, String> createInitReplaceMap(final String campaignId, final String adId, AdType adType, final String apiKey) {

		

		HashMap<String, String> replaceMap = new HashMap<String, String>();
		replaceMap.put(Elmelia.REPLACE_STR_KEY_VER, Elmelia.PLAYLIST_VER);
		replaceMap.put(Elmelia.REPLACE_STR_KEY_AK, apiKey);
		replaceMap.put(Elmelia.REPLACE_STR_KEY_CID, campaignId);
		replaceMap.put(Elmelia.REPLACE_STR_KEY_ADID, adId);
		try {
			replaceMap.put(Elmelia.REPLACE_STR_KEY_DEVTYPE, URLEncoder.encode("A_"+Build.MODEL, "UTF-8"));
		}
		catch (UnsupportedEncodingException e) {}
		replaceMap.put(Elmelia.REPLACE_STR_KEY_DEVID, VDOCommons.devId);
		replaceMap.put(Elmelia.REPLACE_STR_KEY_ADTYPE, adType.toString());
		return replaceMap;

	}
	static Map<String, String> createInitReplaceMap(final String campaignId, final String adId, AdType adType, final String apiKey, Context ctx) {

		Map<String, String> replaceMap = createInitReplaceMap(campaignId, adId, adType, apiKey);
		String ntype = "unknown";
		try	{
            ConnectivityManager cmng = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo niWifi = cmng.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo niMobile = cmng.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Wi-Fi wins when both are available; any exception, such as a missing network-state
            // permission or a null NetworkInfo on a device without that radio, leaves "unknown".
            if (niWifi.isAvailable()) {
                ntype = "wifi";
            }
            else {
                if (niMobile.isAvailable()){
                    ntype = "carrier"; 
                }
                else {
                    ntype ="unknown";
                }
            }
		}
		catch (Exception e) {
            VLog.d("ELMELIA", "No permission to access network state");
        }
		
		VLog.d("ELMELIA", Build.VERSION.RELEASE);
		VLog.d("ELMELIA", "network type = "+ntype);
		VLog.d("ELMELIA", "StartTime = "+ VDO.getStartTimeSec(ctx));
		VLog.d("ELMELIA", "Duration " + (System.currentTimeMillis()/1000 - VDO.getStartTimeSec(ctx)));
		replaceMap.put(Elmelia.REPLACE_STR_KEY_NT, ntype);
		replaceMap.put(Elmelia.REPLACE_STR_KEY_ST, VDO.getStartTimeSec(ctx)+"");
		// Elapsed seconds are now minus VDO.getStartTimeSec, read again here, e.g. now 1000 and
		// start 940 give du=60.
		replaceMap.put(Elmelia.REPLACE_STR_KEY_DUR, ((System.currentTimeMillis()/1000) - VDO.getStartTimeSec(ctx)) + "");
		
		 replaceMap.put(Elmelia.REPLACE_STR_KEY_OS, Build.VERSION.RELEASE);
		return replaceMap;

	}

	/**
	 * A negative duration becomes "na", e.g. -1 gives "na" and 12 gives "12"; [vdo_ts] gets the
	 * current epoch seconds.
	 */
	static Map<String, String> createFinalReplaceMap(int durationSec) {

		String duration = "na";
		if (durationSec >= 0) {
			duration = Integer.toString(durationSec);
		}
		HashMap<String, String> replaceMap = new HashMap<String, String>();
		replaceMap.put(REPLACE_STR_KEY_DUR, duration);
		replaceMap.put(REPLACE_STR_KEY_TS, Long.toString(System.currentTimeMillis()/1000));
		return replaceMap;
	}

	 /**
	  * The map is changed in place, e.g. TrackerType.ato sets [vdo_measure] to "ato".
	  */
	 static void updateReplaceMap(Map<String, String> replaceMap, TrackerType tt) {
		
		 replaceMap.put(REPLACE_STR_KEY_MEAS, tt.toString());
	 }
	static enum TrackerType {
		cui,
		ato,
		apl
	}
	/**
	 * Hashes the query from just after '?' up to "&t=", with a fixed suffix appended, as MD5 hex
	 * and puts it where [vdo_sign] is. With no '?', indexOf gives -1 so the span starts at 0; with
	 * no "&t=" or a failed digest the token becomes an empty string.
	 */
	static String signUrl(String urlStr){
		String str = "";
		int startIndex = urlStr.indexOf('?')+1;
		int endIndex = urlStr.indexOf("&t=");
		if(startIndex>=0 && startIndex<urlStr.length() && endIndex>startIndex && endIndex<urlStr.length()){
			String substr = urlStr.substring(startIndex, endIndex)+"SIGNING_SALT_PLACEHOLDER";
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				// getBytes uses the platform default charset, so the hash covers those bytes.
				byte[] digest = md.digest(substr.getBytes());
				str = convertDigest(digest);
                Elmelia.VLog.x("Elmelia:signTrk", "substr:"+substr+". md5:"+str+". str:"+urlStr);
			} catch (Exception e) {
			    Elmelia.VLog.i("Elmelia", "Exception while creating digest");
			    
			}
		}
		
		
		return urlStr.replaceFirst(REPLACE_STR_KEY_SIGN, str);

	}
	

	/**
	 * Returns null instead of throwing when the file is absent or unreadable, so callers must
	 * check for null.
	 */
	static FileInputStream getFileInputStream(Context ctx, String localFileName) throws FileNotFoundException {

		File cacheDir = new File(ctx.getCacheDir(), VDO_DIR_NAME);
		File localFile = new File(cacheDir, localFileName);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(localFile);
		}
		catch (Exception e) {
			fis = null;
		}
		return fis;
	}

	static void deleteFile(Context ctx, final String localFileName) {
		try {
			File cacheDir = new File(ctx.getCacheDir(), VDO_DIR_NAME);
			File localFile = new File(cacheDir, localFileName);
			localFile.delete();
		}
		catch (Exception e) {}
	}

	/**
	 * Both names resolve inside the cache subdirectory, so the move is a rename within it.
	 */
	static void moveFile(Context ctx, String partialFileName, String localFileName ) {		
		File cacheDir = new File(ctx.getCacheDir(), VDO_DIR_NAME);
		File partialFile = new File(cacheDir, partialFileName);
		File localFile = new File(cacheDir, localFileName);
		
		partialFile.renameTo(localFile);
	}
	
	/**
	 * mkdir makes only the last directory level and returns false rather than throwing if it
	 * exists; the stream truncates any existing file and throws FileNotFoundException when the
	 * directory is missing.
	 */
	static FileOutputStream getFileOutputStream(Context ctx, String localFileName) throws FileNotFoundException {

		File vdoCacheDir = new File(ctx.getCacheDir(), VDO_DIR_NAME);
		try {
			vdoCacheDir.mkdir();
		}
		catch (Exception e) {
		    Elmelia.VLog.w("","Exception while creating Elmelia cache dir: " +vdoCacheDir );
        }
		File localFile = new File(vdoCacheDir, localFileName);
		FileOutputStream fos = new FileOutputStream(localFile);
		return fos;
	}
	
	/**
	 * Opens the file only to test that it exists; when it opens, the thrown Throwable skips the
	 * debug log and lands in the last catch with retVal still true. When it does not open, retVal
	 * stays false and the file is deleted.
	 */
	static boolean checkAdFileValidity(final Context ctx,final String adFileName,final String adFileCheck) {

		boolean retVal = false;
		int totalBytes = 0;

		try {
			FileInputStream fis = getFileInputStream(ctx, adFileName);
			if (fis != null) {
				retVal = true;
				fis.close();
				// the signature is not verified; an existing file counts as valid
				throw new Throwable("We won't check the signature for the file.");
			}
			VLog.d("checkAdFileValidity", "fileValid=" + retVal + ". bytes = " + totalBytes);
		} catch (Exception e) {
			VLog.i("checkAdFileValidity","Exception while checking file "+adFileName + ": " + e);
			
		} catch (Throwable t) {
		    VLog.x("checkAdFileValidity","Throwable: " +t);
        }
		if (!retVal) {
			deleteFile(ctx,adFileName);
		}
		return retVal;
	}

	/**
	 * Masks each byte to 0-255 and pads values below 16, e.g. 0x0A gives "0a" and -1 gives "ff"; a
	 * 16-byte MD5 gives 32 characters.
	 */
	static String convertDigest(byte[] digest) {

		// write out the digest as lowercase hex
		StringBuffer hexDigest = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			if ((digest[i] & 0xFF) < 0x10) {
				hexDigest.append("0");
			}
			hexDigest.append(Integer.toHexString(digest[i] & 0xFF));
		}
		return hexDigest.toString();
	}

	/**
	 * The comparison ignores case, so an uppercase check string also matches.
	 */
	static boolean isCheckValid(byte[] digest, String check) {

		String digestStr = convertDigest(digest);
		VLog.d("isCheckValid", "match = " + digestStr.equalsIgnoreCase(check) + "(" + digestStr + "," + check + ")");

		return digestStr.equalsIgnoreCase(check);
	}

	static File getCacheDir(Context ctx) {

		return new File(ctx.getCacheDir(), VDO_DIR_NAME);
	}

	/**
	 * Tokens only the Context overload fills stay as literal text in this URL; signing follows the
	 * fill so the hash covers the filled query.
	 */
	static String getPlaylistUrl(String apiKey) {

		Map<String, String> replaceMap = createInitReplaceMap("cid", "adid", AdType.preapp, apiKey);
		String playlistUrlStr = replaceVars(PLAYLIST_URL, replaceMap);
		String playlistUrl = signUrl(playlistUrlStr);
		return playlistUrl;
	}
	static String getPlaylistUrl(String apiKey, Context ctx) {

		Map<String, String> replaceMap = createInitReplaceMap("cid", "adid", AdType.preapp, apiKey, ctx);
		String playlistUrlStr = replaceVars(PLAYLIST_URL, replaceMap);
		String playlistUrl = signUrl(playlistUrlStr);
		return playlistUrl;
	}

	
}
