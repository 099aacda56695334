package com.calvetro.mpp.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calvetro.mpp.TestSupport;
import com.flurry.android.FlurryAgent;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventLogTest {

	/**
	 * The Application from TestSupport.start, passed to startSession and endSession so a session
	 * can open and close.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = TestSupport.start();
	}

	/**
	 * Returns the live static list, so an index counts every WebTrends call made so far in the
	 * test.
	 */
	private static List<Object[]> webtrends() {
		return WebtrendsDataCollector.CALLS;
	}

	/**
	 * Index 0 of a call is the method name, so the map sits at a different place per method: 2 for
	 * Flurry onEvent, 3 for onCustomEvent, 4 for onScreenView and onButtonClick.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, String> params(Object[] call, int index) {
		return (Map<String, String>) call[index];
	}

	/**
	 * webtrendsState is set before startSession, as every session-opening test here does. Story
	 * "a1" is then placed in the NEWS bookmark so story events can find its title "Harbour news".
	 */
	private void startWebtrends() throws Exception {
		TestSupport.shipped("webtrendsState", "on");
		EventLog.startSession(app);
		RssItem item = new RssItem("a1", "NEWS");
		item.setField("title", "Harbour news");
		ItemsDataCache.getInstance().getBookmarkItemById("NEWS").AddItem(item);
	}

	@Test
	public void flurryPartnerIdTakesEveryEventBeforeWebtrends() throws Exception {
		TestSupport.shipped("webtrendsState", "on");
		TestSupport.setting(AppSettings.b_flurry_partnerid, "FL1");
		EventLog.startSession(app);
		EventLog.trackEvent("launchapp");
		EventLog.trackEvent("story_view", "NEWS", "a1");
		EventLog.trackAdEvent(AdvertisingCache.ad_click, "NEWS", "http://127.0.0.1/ad", AdvertisingCache.PLACEMENT_INTERSTITIAL, "body");
		EventLog.endSession(app);

		List<Object[]> calls = FlurryAgent.CALLS;
		assertArrayEquals(new Object[] {"onStartSession", "FL1"}, calls.get(0));
		assertEquals("onEvent", calls.get(2)[0]);
		assertEquals("launchapp", calls.get(2)[1]);
		assertEquals("a1", params(calls.get(4), 2).get("channelid")); // data replaces the bookmark id
		// The interstitial placement reaches Flurry as the string "3" in the placement parameter.
		assertEquals("3", params(calls.get(6), 2).get("placement"));
		assertEquals("onEndSession", calls.get(calls.size() - 1)[0]);
		assertEquals(0, webtrends().size());
	}

	@Test
	public void webtrendsGetsStartsUsersAndScreenViews() throws Exception {
		startWebtrends();
		EventLog.trackEvent("launchapp");
		EventLog.trackEvent("newuser");
		EventLog.trackEvent("tab_view", "NEWS");
		ItemsDataCache.getInstance().addReport("SPORTS");
		EventLog.trackEvent("story_view", "NEWS", "a1");

		assertEquals("onCustomEvent", webtrends().get(0)[0]); // nothing for launchapp
		assertEquals("created", params(webtrends().get(0), 3).get("user-create-result"));
		// Only the name, path, description and type are compared; copyOf cuts off the params map
		// and content group.
		assertArrayEquals(new Object[] {"onScreenView", "/homescreen", "Top Stories", "view"}, java.util.Arrays.copyOf(webtrends().get(1), 4));
		Object[] story = webtrends().get(2);
		assertEquals("SPORTS", story[1]); // the last report is the screen path
		assertEquals("Harbour news", story[2]);
		assertEquals("fullstory", params(story, 4).get("content-type"));
		assertEquals("standard", params(story, 4).get("content-subscription"));
	}

	@Test
	public void webtrendsBranchesOfBookmarkEvents() throws Exception {
		startWebtrends();
		EventLog.trackEvent("start_video_item_view", "NEWS", "clip.mp4");
		EventLog.trackEvent("other_item_view", "NEWS", "photo.jpg");
		EventLog.trackEvent("catalog_content_remove", "F_SPORTS", "feed");
		EventLog.trackEvent("catalog_content_add", "NOPE", "feed");
		EventLog.trackEvent("story_saved", "NEWS", "a1");
		EventLog.trackEvent("share_app", "NEWS", "a1", "email");
		EventLog.trackAdEvent(AdvertisingCache.ad_impression, "NEWS", "http://127.0.0.1/ad", 1, "header");

		Object[] video = webtrends().get(0);
		assertEquals("onMediaEvent", video[0]);
		assertEquals("video/mpeg", video[7]);
		assertEquals("p", video[8]);
		assertEquals("image/jpeg", webtrends().get(1)[7]);
		assertEquals("f", webtrends().get(1)[8]);
		assertEquals("removed", params(webtrends().get(2), 3).get("catalog-action"));
		// Removing the known bookmark F_SPORTS reports its title "Sports", whereas the unknown id
		// NOPE is reported as the id itself.
		assertEquals("Sports", params(webtrends().get(2), 3).get("catalog-title"));
		assertEquals("added", params(webtrends().get(3), 3).get("catalog-action"));
		assertEquals("NOPE", params(webtrends().get(3), 3).get("catalog-title"));
		// The button path is the screen path plus "/" and the item id, here "/homescreen" + "/a1".
		assertArrayEquals(new Object[] {"onButtonClick", "/homescreen/a1", "Harbour news", "save"}, java.util.Arrays.copyOf(webtrends().get(4), 4));
		assertEquals("share_app", params(webtrends().get(5), 4).get("content-type")); // then the story's own click
		assertEquals("article", params(webtrends().get(6), 4).get("content-type"));
		assertEquals("onAdImpressionEvent", webtrends().get(7)[0]);
		assertEquals(8, webtrends().size());
	}

	@Test
	public void pageViewsTallyRegisteredEventsOnly() {
		EventLog.addPageViewEvent("story_view");
		EventLog.trackEvent("story_view");
		EventLog.trackEvent("story_view", "NEWS", "a1");
		EventLog.trackEvent("tab_view", "NEWS");
		EventLog.trackAdEvent(AdvertisingCache.ad_impression, "NEWS", "", 1, "header");
		assertEquals(2, EventLog.getPageViewCount());
		EventLog.resetPageViewCount();
		assertEquals(0, EventLog.getPageViewCount());
	}

	@Test
	public void screenPathFromReportsElseTopTabElseHome() {
		assertEquals("/homescreen", EventLog.getScreenPath());
		AppSettings.getInstance().setTopTab("/news/top");
		assertEquals("/news/top", EventLog.getScreenPath());
		ItemsDataCache.getInstance().addReport("NEWS");
		ItemsDataCache.getInstance().addReport("SPORTS");
		// Reports are joined in the order added, with the separating comma URL-encoded as %2C.
		assertTrue(ItemsDataCache.getInstance().getReports().startsWith("reports=NEWS%2C"));
		assertEquals("SPORTS", EventLog.getScreenPath());
	}
}
