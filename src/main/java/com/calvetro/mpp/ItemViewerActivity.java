/*
 * Looks up the story, closing the screen when the bookmark or the story is missing. It then
 * renders the escaped title and the story HTML in a WebView with JavaScript on. Finally it asks
 * the ad cache for an articles interstitial at the story's position.
 */
package com.calvetro.mpp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.webkit.WebView;

import com.calvetro.mpp.data.AdvertisingCache;
import com.calvetro.mpp.data.AppSettings;
import com.calvetro.mpp.data.BaseItem;
import com.calvetro.mpp.data.BookmarkItem;
import com.calvetro.mpp.data.ItemsDataCache;
import com.calvetro.mpp.util.JavaScriptInterface;
import com.halifaxmediagroup.NewsHerald.R;

import java.util.Arrays;

/**
 * Shows a story (BOOKMARKID, STORY_ID) in a WebView whose page can call the app through
 * JavaScriptInterface ("MPP").
 */
public class ItemViewerActivity extends Activity {

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String bookmarkId = getIntent().getStringExtra("BOOKMARKID");
		String storyId = getIntent().getStringExtra("STORY_ID");
		BookmarkItem bookmark = ItemsDataCache.getInstance().getBookmarkItemById(bookmarkId);
		// A missing bookmark leaves the story null, so both cases reach the same finish.
		BaseItem story = bookmark != null ? bookmark.getItem(storyId) : null;
		if (story == null) {
			finish();
			return;
		}
		setContentView(R.layout.webview_activity);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JavaScriptInterface(this, story), "MPP");
		// Only the title is escaped because it is plain text; the story body is passed through as
		// markup.
		webView.loadDataWithBaseURL(null, "<html><body><h1>" + Html.escapeHtml(story.getTitle()) + "</h1>"
				+ story.getStoryText() + "</body></html>", "text/html", "utf-8", null);

		// the story's position in the list it was opened from, for the articles interstitial
		String[] order = getIntent().getStringArrayExtra("ITEMS_ORDER");
		// indexOf gives -1 when the id is absent. Example: ITEMS_ORDER {a, b, c} with STORY_ID b
		// gives 1; without ITEMS_ORDER the bookmark's own list order is used.
		int position = order != null ? Arrays.asList(order).indexOf(storyId) : bookmark.getItems().indexOf(story);
		AdvertisingCache.getInstance().showInterstitialAdViewer(AppSettings.AD_INTERSTITIAL_ARTICLES, this, bookmarkId, position);
	}
}
