// Stand-in for the AdMarvel SDK: only the members this app calls. Not the real SDK.
// Every interstitial request is answered "no ad" through the listener that was set.
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AdMarvelInterstitialAds {
	public interface AdMarvelInterstitialAdListener {
		void onRequestInterstitialAd();

		void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, String publisherId, AdMarvelAd ad);

		void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, String publisherId, int errorCode, AdMarvelUtils.ErrorReason errorReason);

		void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity activity);

		void onAdmarvelActivityLaunched(AdMarvelActivity activity);

		void onClickInterstitialAd(String url);

		void onCloseInterstitialAd();
	}

	private static AdMarvelInterstitialAdListener sListener;

	public AdMarvelInterstitialAds(Context context, int a, int b, int c, int d) {
	}

	public static void setListener(AdMarvelInterstitialAdListener listener) {
		sListener = listener;
	}

	public static void setEnableClickRedirect(boolean enable) {
	}

	public void requestNewInterstitialAd(Context context, Map<String, String> params, String partnerId, String siteId, Activity activity) {
		Log.i("AdMarvel stand-in", "interstitial requested for site " + siteId + ": no ad");
		if (sListener != null) {
			sListener.onRequestInterstitialAd();
			sListener.onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.ADMARVEL, partnerId, 204, AdMarvelUtils.ErrorReason.NO_AD_FOUND);
		}
	}

	/**
	 * Shows nothing in this stub, unlike the AdMarvel SDK, which displays the interstitial ad it
	 * is handed.
	 */
	public void displayInterstitial(Activity activity, AdMarvelUtils.SDKAdNetwork sdkAdNetwork, String publisherId, AdMarvelAd ad) {
	}
}
