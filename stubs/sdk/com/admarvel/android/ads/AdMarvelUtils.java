// Stand-in for the AdMarvel SDK: only the members this app calls. Not the real SDK.
package com.admarvel.android.ads;

public class AdMarvelUtils {
	public enum SDKAdNetwork { ADMARVEL }

	public enum ErrorReason { NO_NETWORK_CONNECTIVITY, NO_AD_FOUND }
}
