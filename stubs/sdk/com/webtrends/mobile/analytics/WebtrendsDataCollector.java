// Stand-in for the WebTrends analytics SDK: only the members this app calls. Not the real SDK.
// Sends nothing: each call is logged and kept in CALLS (method name, then its arguments).
package com.webtrends.mobile.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebtrendsDataCollector {
	public static final List<Object[]> CALLS = new ArrayList<Object[]>();
	private static final WebtrendsDataCollector mInstance = new WebtrendsDataCollector();

	public static WebtrendsDataCollector getInstance() {
		return mInstance;
	}

	/**
	 * Never throws in this stub, unlike the WebTrends SDK, which throws
	 * IllegalWebtrendsParameterValueException when it rejects a parameter value, so every event is
	 * accepted here whatever its values.
	 */
	private void record(Object... call) throws IllegalWebtrendsParameterValueException {
		for (int i = 0; i < call.length; i++) {
			if (call[i] instanceof Map) {
				call[i] = new HashMap<Object, Object>((Map<?, ?>) call[i]); // as it was at the call
			}
		}
		Log.i("WebTrends stand-in", Arrays.deepToString(call));
		CALLS.add(call);
	}

	public void onApplicationStart(String name, Map<String, String> params) throws IllegalWebtrendsParameterValueException {
		record("onApplicationStart", name, params);
	}

	public void onCustomEvent(String path, String desc, Map<String, String> params) throws IllegalWebtrendsParameterValueException {
		record("onCustomEvent", path, desc, params);
	}

	public void onConversionEvent(String path, String desc, String type, Map<String, String> params, String contentGroup, String pageInfo) throws IllegalWebtrendsParameterValueException {
		record("onConversionEvent", path, desc, type, params, contentGroup, pageInfo);
	}

	public void onScreenView(String path, String desc, String type, Map<String, String> params, String contentGroup) throws IllegalWebtrendsParameterValueException {
		record("onScreenView", path, desc, type, params, contentGroup);
	}

	public void onMediaEvent(String path, String desc, String type, Map<String, String> params, String contentGroup, String mediaName, String mediaType, String mediaEventType) throws IllegalWebtrendsParameterValueException {
		record("onMediaEvent", path, desc, type, params, contentGroup, mediaName, mediaType, mediaEventType);
	}

	public void onButtonClick(String path, String desc, String type, Map<String, String> params) throws IllegalWebtrendsParameterValueException {
		record("onButtonClick", path, desc, type, params);
	}

	public void onAdClickEvent(String path, String desc, String type, Map<String, String> params, String adName) throws IllegalWebtrendsParameterValueException {
		record("onAdClickEvent", path, desc, type, params, adName);
	}

	public void onAdImpressionEvent(String path, String desc, String type, Map<String, String> params, String[] adNames) throws IllegalWebtrendsParameterValueException {
		record("onAdImpressionEvent", path, desc, type, params, adNames);
	}
}
