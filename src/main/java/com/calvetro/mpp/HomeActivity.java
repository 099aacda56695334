/*
 * Starts the app: binds the application context, counts the launch, picks the bookmark to show and
 * lists its stories, then fetches the initial resource, saves the theme and runs the feed request
 * on one background thread. The items cache's change listener refreshes the adapter on the UI
 * thread. onDestroy clears that listener and the ad listener so neither keeps pointing at a
 * finished screen. onStop ends the event session and saves both data caches. Progress callbacks
 * from the fetch show or hide the progress view, always on the UI thread.
 */
package com.calvetro.mpp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calvetro.mpp.common.ISupportProgress;
import com.calvetro.mpp.data.AdvertisingCache;
import com.calvetro.mpp.data.AppSettings;
import com.calvetro.mpp.data.Configuration;
import com.calvetro.mpp.data.EventLog;
import com.calvetro.mpp.data.GroupDataCache;
import com.calvetro.mpp.data.ItemsDataCache;
import com.calvetro.mpp.data.ThemeCache;
import com.calvetro.mpp.server.MppRSS;
import com.calvetro.mpp.server.MppResource;
import com.calvetro.mpp.util.ContentUtils;
import com.calvetro.mpp.widget.BaseItemsAdapter;
import com.halifaxmediagroup.NewsHerald.R;

/**
 * The start: lists the stories of the top bookmark, fetched from the content server, with the
 * homescreen ad above them.
 */
public class HomeActivity extends Activity implements ISupportProgress {

	private BaseItemsAdapter mAdapter;
	private AdvertisingCache.AdvertisingItem mAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the lookups below, since Configuration.getProperty returns null until
		// an application context is set.
		Configuration.setApplicationContext(getApplicationContext());
		setContentView(R.layout.home);
		AppSettings.getInstance().incrementLaunchCount();

		String bookmarkId = AppSettings.getInstance().getTopBookmark();
		// A stored top bookmark that the catalog no longer holds falls back to the first bookmark
		// in the catalog.
		if (GroupDataCache.getInstance().getBookmarkById(bookmarkId) == null) {
			bookmarkId = GroupDataCache.getInstance().getBookmarks().get(0).Id;
		}
		mAdapter = new BaseItemsAdapter(this, bookmarkId);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContentUtils.viewItemDetail(HomeActivity.this, mAdapter.getItem(position), mAdapter);
			}
		});
		// The listener is wrapped in runOnUiThread because the adapter may only be refreshed on
		// the UI thread, whatever thread the cache calls from.
		ItemsDataCache.getInstance().setChangeListener(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						mAdapter.refresh();
					}
				});
			}
		});

		showAd(bookmarkId);
		AdvertisingCache.getInstance().showInterstitialAdSplash(this);

		// The request is built on the UI thread and given the chosen bookmark id before the worker
		// thread runs it.
		final MppRSS rss = new MppRSS(this, true);
		rss.mBookmarkId = bookmarkId;
		// Order on the worker: the initial resource first, then the theme cache save, then the
		// feed fetch for the chosen bookmark.
		new Thread(new Runnable() {
			public void run() {
				new MppResource(HomeActivity.this, MppResource.InitialResource).run();
				ThemeCache.SaveToCache();
				rss.run();
			}
		}).start();
	}

	/**
	 * Takes the next homescreen ad for the bookmark; the image view is made visible only once the
	 * ad's bitmap arrives and is non-null, so an ad with no image leaves the view as the layout
	 * set it.
	 */
	private void showAd(String bookmarkId) {
		final ImageView adView = (ImageView) findViewById(R.id.ad);
		mAd = AdvertisingCache.getInstance().getNextAd(bookmarkId, AdvertisingCache.PLACEMENT_HOMESCREEN);
		mAd.setListener(new AdvertisingCache.AdvertisingItemReadyListener() {
			public void onAdvertisingItemReady(final AdvertisingCache.AdvertisingItem item) {
				runOnUiThread(new Runnable() {
					public void run() {
						Bitmap bitmap = item.getAdImageBitmap();
						if (bitmap != null) {
							adView.setImageBitmap(bitmap);
							adView.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});
		// Reads mAd when clicked, the same ad whose listener onDestroy removes.
		adView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ContentUtils.showAd(HomeActivity.this, mAd);
			}
		});
		mAd.setAdView(adView);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventLog.startSession(this);
	}

	@Override
	protected void onStop() {
		// Saving here rather than in onDestroy writes the caches each time the screen leaves view,
		// even if it is never destroyed.
		EventLog.endSession(this);
		ItemsDataCache.SaveToCache();
		GroupDataCache.SaveToCache();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Detaches the ad callback and the cache listener, both of which hold this screen.
		mAd.removeListener();
		ItemsDataCache.getInstance().setChangeListener(null);
		super.onDestroy();
	}

	/**
	 * Both progress methods may be called from worker threads, so the visibility change is posted
	 * to the UI thread.
	 */
	public void startProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				findViewById(R.id.progress).setVisibility(View.VISIBLE);
			}
		});
	}

	public void endProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				findViewById(R.id.progress).setVisibility(View.GONE);
			}
		});
	}
}
