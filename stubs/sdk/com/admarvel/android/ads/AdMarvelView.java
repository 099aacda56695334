// Stand-in for the AdMarvel SDK: only the members this app calls. Not the real SDK.
package com.admarvel.android.ads;

public class AdMarvelView {
	public interface AdMarvelViewListener {
		void onClickAd(AdMarvelView view, String url);

		void onFailedToReceiveAd(AdMarvelView view, int errorCode, AdMarvelUtils.ErrorReason errorReason);

		void onReceiveAd(AdMarvelView view);

		void onRequestAd(AdMarvelView view);

		void onClose();

		void onExpand();
	}
}
