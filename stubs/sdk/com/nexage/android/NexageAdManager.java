// Stand-in for the Nexage SDK: only the members this app calls. Not the real SDK.
package com.nexage.android;

public class NexageAdManager {
	public static void setApplicationName(String name) {
	}

	public static void setLogging(boolean enabled) {
	}

	public static void setDCN(String dcn) {
	}
}
