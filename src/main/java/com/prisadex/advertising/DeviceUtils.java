package com.prisadex.advertising;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Device facts for the ad request, read through the Context the AdManager was started with.
 */
final class DeviceUtils {
	private DeviceUtils() {
	}

	private static Context context() {
		// Every method below needs AdManager.start to have run first.
		return AdManager.getInstance().context;
	}

	static String getUdid() {
		// May be null. hashUdid accepts that.
		return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * SHA-1 of the device id as lowercase hex; a missing id hashes as the empty string.
	 */
	static String hashUdid(String udid) {
		try {
			// SHA-1 gives 20 bytes, so 40 hex characters.
			byte[] digest = MessageDigest.getInstance("SHA-1").digest((udid == null ? "" : udid).getBytes());
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The mask keeps a negative byte to two digits: -1 gives "ff".
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}

	static Display getDisplay() {
		return ((WindowManager) context().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	/**
	 * The last known {lat, lon}, or {0, 0} when none is known or location may not be read.
	 */
	static double[] getLocation() {
		try {
			LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
			// The passive provider only returns a known fix. It asks for no new one.
			Location location = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			if (location != null) {
				return new double[] { location.getLatitude(), location.getLongitude() };
			}
		} catch (SecurityException e) {
			Logger.debug("No permission to read the location");
		}
		// {0, 0} is also a real position. The result cannot tell the two apart.
		return new double[] { 0.0, 0.0 };
	}

	static boolean isNetworkAvailable() {
		NetworkInfo info = ((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network gives null, and so false.
		return info != null && info.isConnected();
	}
}
