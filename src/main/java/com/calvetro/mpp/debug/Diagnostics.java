/*
 * Thin static wrappers over android.util.Log at the debug, info, warning and error levels. These
 * methods log whatever level is configured; only isEnabled consults AppSettings, through one
 * eagerly created instance.
 */
package com.calvetro.mpp.debug;

import android.util.Log;

import com.calvetro.mpp.data.AppSettings;

/**
 * Logging through android.util.Log; isEnabled tells whether a level is within the diagnostics log
 * level set in AppSettings.
 */
public class Diagnostics {

	private static final Diagnostics mInstance = new Diagnostics();

	public static Diagnostics getInstance() {
		return mInstance;
	}

	public boolean isEnabled(int level) {
		return level <= AppSettings.getInstance().getDiagnosticsLoglevel();
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void w(String tag, Throwable e) {
		Log.w(tag, e);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, Throwable e) {
		// Uses the exception's toString as the message and still passes the throwable, so the
		// stack trace is logged too.
		Log.e(tag, e.toString(), e);
	}
}
