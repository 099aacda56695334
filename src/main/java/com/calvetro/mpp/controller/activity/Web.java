/*
 * A controller for GenericActivity: it loads the WebViewUrl extra into the layout's WebView.
 */
package com.calvetro.mpp.controller.activity;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.halifaxmediagroup.NewsHerald.R;

/**
 * Loads WebViewUrl into the screen's WebView.
 */
public class Web {
	public Web(Activity activity) {
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		// Setting a plain WebViewClient keeps followed links inside this WebView instead of
		// handing them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(activity.getIntent().getStringExtra("WebViewUrl"));
	}
}
