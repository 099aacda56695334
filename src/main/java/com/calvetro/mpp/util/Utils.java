/*
 * Static helpers that parse trimmed text into an int or float, giving 0 when parsing throws, and
 * report whether the device has a connected active network.
 */
package com.calvetro.mpp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

	/**
	 * 0 for null or text that is not a number.
	 */
	public static int ParseInteger(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Uses the same fallback as ParseInteger, so " 2.5 " gives 2.5, while null or "abc" gives 0
	 * because the NullPointerException or NumberFormatException is caught.
	 */
	public static float ParseFloat(String value) {
		try {
			return Float.parseFloat(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and the lack of an active network both count as not
		// connected.
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}
}
