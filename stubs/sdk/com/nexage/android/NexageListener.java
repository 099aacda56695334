// Stand-in for the Nexage SDK: only the members this app calls. Not the real SDK.
package com.nexage.android;

public interface NexageListener {
	void onFailedToReceiveAd(NexageBaseAdView view);

	void onReceiveAd(NexageBaseAdView view);
}
