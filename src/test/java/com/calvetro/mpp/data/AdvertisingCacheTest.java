/*
 * Robolectric tests of AdvertisingCache. They cover which provider and refresh interval an ad slot
 * takes from the bookmark, the settings and the shipped configuration, and the loading, reporting
 * and clicking of an mpp ad against the stub server. They also cover expiry timing and when splash
 * and viewer interstitials fire. Interstitial requests are counted through log entries, so each
 * count starts from the empty log a new test has.
 */
package com.calvetro.mpp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calvetro.mpp.TestSupport;
import com.calvetro.mpp.util.ContentUtils;
import com.calvetro.stub.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingCacheTest {

	/**
	 * A fresh instance in every test, because TestSupport.start clears the singleton and
	 * interrupts the old worker threads first.
	 */
	private AdvertisingCache ads;

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		ads = AdvertisingCache.getInstance();
	}

	/**
	 * Each interstitial request leaves one log entry under this tag, so the entry count equals the
	 * request count.
	 */
	private static int interstitialRequests() {
		return ShadowLog.getLogsForTag("AdMarvel stand-in").size();
	}

	@Test
	public void providerFromBookmarkElseSettingsElseShipped() {
		// NEWS has no provider of its own and none in settings, so the shipped mpp provider
		// applies.
		assertTrue(ads.getNextAd("NEWS", AdvertisingCache.PLACEMENT_HOMESCREEN).isMppAd()); // shipped
		AdvertisingCache.AdvertisingItem list = ads.getNextAd("SPORTS", AdvertisingCache.PLACEMENT_LIST);
		assertTrue(list.isNone()); // the catalog's path behavior on SPORTS
		TestSupport.setting(AppSettings.b_ads_provider, "admarvel");
		// same slot, other bookmark: the item is reset to that bookmark's provider
		assertSame(list, ads.getNextAd("NEWS", AdvertisingCache.PLACEMENT_DETAIL));
		// The reused item now carries the settings provider, admarvel, along with its site id.
		assertTrue(list.isAdMarvelAd());
		assertEquals("1000", list.getSiteId());
		// MAX_AD_POSTION_TYPE and negative placements are out of range, and both give null.
		assertNull(ads.getNextAd("NEWS", AdvertisingCache.MAX_AD_POSTION_TYPE));
		assertNull(ads.getNextAd("NEWS", -1));
	}

	@Test
	public void placementProviderAndBookmarkIntervalKeepTheLoadedAd() {
		Bookmark news = GroupDataCache.getInstance().getBookmarkById("NEWS");
		news.setProperty(AppSettings.b_ads_details_provider, "admarvel"); // default provider: mpp
		news.setProperty(AppSettings.b_ads_auto_refresh_interval, "30"); // app-wide: 60
		// The bookmark's placement provider and interval win over the defaults, giving admarvel
		// and 30 instead of mpp and 60.
		AdvertisingCache.AdvertisingItem detail = ads.getNextAd("NEWS", AdvertisingCache.PLACEMENT_DETAIL);
		assertTrue(detail.isAdMarvelAd());
		assertEquals(30, detail.getExpirationInterval());
		// Marking the item as loaded shows that a repeat request with the same bookmark and
		// provider returns it untouched, unlike the provider switch in the previous test.
		detail.AdText = "loaded";
		assertSame(detail, ads.getNextAd("NEWS", AdvertisingCache.PLACEMENT_DETAIL));
		assertEquals("loaded", detail.AdText); // not reset
	}

	@Test
	public void mppAdFetchedWithImageReportedAndClicked() throws Exception {
		ContentServer server = TestSupport.server();
		// The server's counters build up across tests, so the assertions work with differences
		// from these starting values.
		int views = server.views.get(), audits = server.audits.get(), clicks = server.clicks.get();
		final AdvertisingCache.AdvertisingItem ad = ads.getNextAd("NEWS", AdvertisingCache.PLACEMENT_HOMESCREEN);
		final AtomicReference<AdvertisingCache.AdvertisingItem> ready = new AtomicReference<AdvertisingCache.AdvertisingItem>();
		// The listener is in place before the ad view is set, and await waits until the listener
		// has been handed this same item.
		ad.setListener(item -> ready.set(item));
		ad.setAdView(new View(Configuration.getApplicationContext()));
		TestSupport.await(() -> ready.get() == ad);
		assertEquals("Visit the harbour market this weekend", ad.AdText);

		assertNotNull(ad.getAdImageBitmap());
		// Reading the bitmap reports the ad, which sends exactly one audit request and one view
		// request to the server.
		TestSupport.await(() -> server.audits.get() == audits + 1 && server.views.get() == views + 1);
		Thread.sleep(200); // the reporting thread marks the ad reported once the audit is answered
		// A second bitmap read after the report must not send another audit or view, and the
		// sleeps give the reporting thread time to act.
		ad.getAdImageBitmap();
		Thread.sleep(200);
		assertEquals(audits + 1, server.audits.get()); // reported once per loaded ad
		assertEquals(views + 1, server.views.get());

		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// showAd counts a click on the server before returning and opens the ad's link, resolved
		// under the base URL, in a browser intent.
		ContentUtils.showAd(activity, ad);
		assertEquals(clicks + 1, server.clicks.get());
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://127.0.0.1:" + server.port() + "/mpp/article/n1", browse.getDataString());
	}

	@Test
	public void expiryFollowsRefreshIntervalAndRequestTime() {
		AdvertisingCache.AdvertisingItem ad = ads.getNextAd("NEWS", AdvertisingCache.PLACEMENT_HOMESCREEN);
		// Under the shipped interval of 60, refresh is on, and an ad that was never requested is
		// not expired.
		assertFalse(ad.isRefreshDisabled());
		assertFalse(ad.isExpired()); // nothing requested yet
		ad.setAdRequested();
		assertFalse(ad.isExpired());
		ad.setExpirationInterval(999); // under the 1 s floor
		assertTrue(ad.isExpired());

		// An interval of "0" on the bookmark disables refresh, and then a requested ad does not
		// expire even with the short interval set above.
		GroupDataCache.getInstance().getBookmarkById("NEWS").setProperty(AppSettings.b_ads_auto_refresh_interval, "0");
		assertTrue(ad.isRefreshDisabled());
		ad.setAdRequested();
		assertFalse(ad.isExpired());
	}

	@Test
	public void splashHonoursEnabledFlagAndInterval() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		TestSupport.setting(AppSettings.b_ads_provider, "admarvel");
		// The first splash call with the admarvel provider requests one interstitial.
		ads.showInterstitialAdSplash(activity);
		assertEquals(1, interstitialRequests());
		ads.showInterstitialAdSplash(activity); // within 4 hours
		assertEquals(1, interstitialRequests());
		// Backdating the last-shown time by 5 hours (18,000,000 ms) puts it past the 4-hour gap,
		// so the next call requests again.
		AppSettings.getInstance().setInterstitialsSplashLastShown(System.currentTimeMillis() - 5 * 3600 * 1000);
		ads.showInterstitialAdSplash(activity); // "no ad" before ended the loading state
		assertEquals(2, interstitialRequests());

		// With splash interstitials disabled, no request is made even after the last-shown time is
		// cleared to 0.
		TestSupport.setting(AppSettings.b_ads_interstitials_splash_enabled, "0");
		AppSettings.getInstance().setInterstitialsSplashLastShown(0);
		ads.showInterstitialAdSplash(activity);
		assertEquals(2, interstitialRequests());
	}

	@Test
	public void viewerFiresAtInitialOffsetThenEveryInterval() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		GroupDataCache.getInstance().getBookmarkById("NEWS").setProperty(AppSettings.b_ads_provider, "admarvel");
		StringBuilder fired = new StringBuilder();
		// Positions 0 to 12 are walked one at a time, and each position that raised the request
		// count is recorded.
		for (int position = 0; position <= 12; position++) {
			int before = interstitialRequests();
			ads.showInterstitialAdViewer(AppSettings.AD_INTERSTITIAL_ARTICLES, activity, "NEWS", position);
			if (interstitialRequests() > before) {
				fired.append(position).append(' ');
			}
		}
		assertEquals("2 7 12 ", fired.toString()); // shipped offsets: initial 2, every 5

		TestSupport.setting(AppSettings.b_ads_interstitials_photo_viewer_enabled, "1"); // no offsets shipped: interval 0
		for (int position = 0; position <= 3; position++) {
			ads.showInterstitialAdViewer(AppSettings.AD_INTERSTITIAL_PHOTOS, activity, "NEWS", position);
		}
		// With no offsets the photo viewer fires at no position, so the count stays at the 3 from
		// the articles loop.
		assertEquals(3, interstitialRequests());
		GroupDataCache.getInstance().getBookmarkById("NEWS").setProperty(AppSettings.b_ads_interstitials_photo_viewer_offset, "2");
		for (int position = 0; position <= 3; position++) { // the bookmark's interval: 2 and 0 from the start
			ads.showInterstitialAdViewer(AppSettings.AD_INTERSTITIAL_PHOTOS, activity, "NEWS", position);
		}
		// A bookmark interval of 2, counted from 0, fires at positions 0 and 2, which takes the
		// count from 3 to 5.
		assertEquals(5, interstitialRequests());
	}
}
