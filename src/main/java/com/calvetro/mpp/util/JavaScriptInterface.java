/*
 * Bridge object whose @JavascriptInterface methods can be called by script in a WebView page. It
 * holds the context and the item being rendered. It routes image and movie requests to
 * ContentUtils.viewFullImages and returns article or whole-app JSON built by JSONHelper.
 */
package com.calvetro.mpp.util;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.calvetro.mpp.data.BaseItem;
import com.calvetro.mpp.data.Enclosure;
import com.calvetro.mpp.data.ItemsDataCache;
import com.calvetro.mpp.debug.Diagnostics;

public class JavaScriptInterface {
	
	private static final String TAG = "JavaScriptInterface";

	private Context mContext;
	private Object mItem = null;
	
	public JavaScriptInterface(Context context, Object item) {
	    mContext = context;
	    mItem = item;
	}

    @JavascriptInterface
    public void showToast(String toast) {
		Diagnostics.d(TAG, "showToast");
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
	
	@JavascriptInterface
	public void openBrowser(String url) {
		Diagnostics.d(TAG, "openBrowser " + url);
	}

	/**
	 * A url with no matching enclosure is added to the story as a new "image-direct" enclosure, so
	 * it gets a position the viewer can use. Position 0 means the ITEMPOSITION extra is omitted.
	 */
	@JavascriptInterface
	public void openImageViewer(String imgurl) {
		Diagnostics.d(TAG, "openImageViewer " + imgurl);
		if (mItem instanceof BaseItem) {
			BaseItem story = (BaseItem)mItem;
			Enclosure enc = story.getEnclosureWithUrl(imgurl);
			if (enc == null) {
				enc = new Enclosure("image-direct",imgurl,story.getId());
				story.addEnclosure(enc);
			}
			int position = story.getImageEnclosurePosition(enc);
			ContentUtils.viewFullImages(mContext, story.getBookmarkId(), story.getId(), position);
		}
	}
	
	@JavascriptInterface
	public String getArticleId() {
		return mItem != null ? ((BaseItem)mItem).getId() : "";
	}
	
	@JavascriptInterface
	public void log(String logBody) {
		Diagnostics.i(TAG,"Javascript: " + logBody);
	}
	
	@JavascriptInterface
	public void showImages(String articleId) {
		// the image viewer at the article's first image
		if (mItem instanceof BaseItem) {
			// The bookmark always comes from the rendered item, while the article id comes from
			// the script. Position 0 omits ITEMPOSITION.
			ContentUtils.viewFullImages(mContext, ((BaseItem)mItem).getBookmarkId(), articleId, 0);
		}
	}
	
	@JavascriptInterface
	public void showMovie(String articleId) {
		// same call as showImages
		showImages(articleId);
	}
	
	/**
	 * A null id gives "". A cached story is preferred over the rendered item; if both are null,
	 * jsonBaseItem yields "{}".
	 */
	@JavascriptInterface
	public String getArticleData(String articleId) {
		String returnString = "";
		
		Diagnostics.d(TAG, "getArticleData(" + articleId + ")");
		
		if (articleId != null) {
			BaseItem story = ItemsDataCache.getInstance().getItem(articleId);
			if (story == null) {
				// try the current item being rendered
				story = (BaseItem)mItem;
			}
			returnString = JSONHelper.jsonBaseItem(story).toString();
		}
		return returnString;
	}
	
	@JavascriptInterface
	public String getAppData() {
		Diagnostics.d(TAG, "getAppData()");
		// Builds the whole dump on each call, and writes app.json too when diagnostics are on.
		return JSONHelper.jsonAllBookmarks().toString();
	}
	
	@JavascriptInterface
	public void onLoad() {
		Diagnostics.d(TAG, "onLoad");
	}

}
