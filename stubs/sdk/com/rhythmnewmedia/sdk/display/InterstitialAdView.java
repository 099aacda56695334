// Stand-in for the Rhythm SDK: only the members this app calls. Not the real SDK.
// Every request is answered "no ad" through the listener that was set.
package com.rhythmnewmedia.sdk.display;

import android.content.Context;

import com.rhythmnewmedia.sdk.NoAdReason;

public class InterstitialAdView {
	private AdEventListener<InterstitialAdView> mListener;

	public InterstitialAdView(Context context) {
	}

	public void setAdEventListener(AdEventListener<InterstitialAdView> listener) {
		mListener = listener;
	}

	public void requestNewAd() {
		if (mListener != null) {
			mListener.onWillRequestAd(this);
			mListener.onNoAdReceived(this, NoAdReason.NO_FILL);
		}
	}

	public String getCurrentAdTitle() {
		return "";
	}

	public void showAsTakeover() {
	}
}
