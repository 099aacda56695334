// Stand-in for the Rhythm SDK: only the members this app calls. Not the real SDK.
package com.rhythmnewmedia.sdk.display;

import com.rhythmnewmedia.sdk.NoAdReason;

public interface AdEventListener<T> {
	void onAdReady(T adView);

	void onAdReceived(T adView);

	void onNoAdReceived(T adView, NoAdReason reason);

	void onWillRequestAd(T adView);
}
