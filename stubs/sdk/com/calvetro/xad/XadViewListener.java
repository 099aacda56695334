// Stand-in for the XAD ad library: only the members this app calls. Not the real library.
package com.calvetro.xad;

public interface XadViewListener {
	void onClickAd(XadView view, String url);

	void onFailedToReceiveAd(XadView view, int errorCode, int reason);

	void onReceiveAd(XadView view);

	void onRequestAd(XadView view);
}
