// Stand-in for the Flurry analytics SDK: only the members this app calls. Not the real SDK.
// Sends nothing: each call is logged and kept in CALLS (method name, then its arguments).
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class FlurryAgent {
	public static final List<Object[]> CALLS = new ArrayList<Object[]>();

	private static void record(Object... call) {
		Log.i("Flurry stand-in", Arrays.toString(call));
		CALLS.add(call);
	}

	public static void onStartSession(Context context, String apiKey) {
		record("onStartSession", apiKey);
	}

	public static void onEndSession(Context context) {
		record("onEndSession");
	}

	public static void setUserId(String userId) {
		record("setUserId", userId);
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		record("onEvent", eventId, parameters);
	}

	public static void onPageView() {
		record("onPageView");
	}
}
