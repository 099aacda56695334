// Stand-in for the SmartAdServer SDK: only the members this app calls. Not the real SDK.
package com.smartadserver.library;

public class SmartAdServerAdView {
	public interface SmartAdServerAdViewDelegate {
		void onAdDownloadComplete(SmartAdServerAdView view);

		void onAdDownloadFailed(SmartAdServerAdView view);

		void onAdImageDownloadComplete(SmartAdServerAdView view, boolean b);

		void onAdImageDownloadFailed(SmartAdServerAdView view, boolean b);

		void onClick(SmartAdServerAdView view);
	}
}
