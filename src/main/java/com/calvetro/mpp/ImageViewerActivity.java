/*
 * Finds the story in the items cache, keeps only its image enclosures, and picks the one at
 * ITEMPOSITION, an index that counts images only, as BaseItem.getImageEnclosurePosition does. The
 * caption is set at once; the bitmap is downloaded on a worker thread when the enclosure has none,
 * then set on the UI thread.
 */
package com.calvetro.mpp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetro.mpp.data.BaseItem;
import com.calvetro.mpp.data.Enclosure;
import com.calvetro.mpp.data.ItemsDataCache;
import com.calvetro.mpp.debug.Diagnostics;
import com.calvetro.mpp.server.HttpRequest;
import com.halifaxmediagroup.NewsHerald.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows the image enclosure at ITEMPOSITION of a story (BOOKMARKID, STORY_ID) with its caption;
 * the image is fetched off the UI thread.
 */
public class ImageViewerActivity extends Activity {

	private static final String TAG = "ImageViewerActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer);
		BaseItem story = ItemsDataCache.getInstance().getBookmarkItemById(getIntent().getStringExtra("BOOKMARKID"))
				.getItem(getIntent().getStringExtra("STORY_ID"));
		ArrayList<Enclosure> images = new ArrayList<Enclosure>();
		for (Enclosure enc : story.getImages()) {
			if (enc.isImage()) {
				images.add(enc);
			}
		}
		// ITEMPOSITION defaults to 0, the first image, when the extra is absent.
		final Enclosure image = images.get(getIntent().getIntExtra("ITEMPOSITION", 0));
		((TextView) findViewById(R.id.caption)).setText(image.getContent());
		final ImageView view = (ImageView) findViewById(R.id.image);
		new Thread(new Runnable() {
			public void run() {
				// An already loaded bitmap skips the download; after an IOException the error is
				// logged and the view is still set, to whatever getBitmap then returns.
				if (image.getBitmap() == null) {
					HttpRequest hr = new HttpRequest();
					try {
						hr.doRequest(image.getUrl(), false, null);
						image.setData(hr.data);
					} catch (IOException e) {
						Diagnostics.e(TAG, e);
					}
				}
				runOnUiThread(new Runnable() {
					public void run() {
						view.setImageBitmap(image.getBitmap());
					}
				});
			}
		}).start();
	}
}
