// Stand-in for the Google ads SDK: only the members this app calls. Not the real SDK.
// Every load is answered "no ad" through the listener that was set.
package com.google.ads.doubleclick;

import android.app.Activity;
import android.util.Log;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

public class DfpInterstitialAd implements Ad {
	private final String mAdUnitId;
	private AdListener mListener;

	public DfpInterstitialAd(Activity activity, String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.i("DFP stand-in", "interstitial requested for " + mAdUnitId + ": no ad");
		if (mListener != null) {
			mListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}

	public boolean isReady() {
		return false;
	}

	public void show() {
	}
}
