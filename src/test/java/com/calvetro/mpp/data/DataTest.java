/*
 * Robolectric tests of the data layer. They cover catalog behaviors routed to app_settings or to
 * bookmarks by path, AppSettings getters and counters, saving stories into the saved bookmark,
 * reloading after a restart, sorting and removal, JSON export, and theme tokens. TestSupport.start
 * clears the singletons but leaves files alone, so a second start inside a test reloads whatever
 * was saved to cache.
 */
package com.calvetro.mpp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.calvetro.mpp.TestSupport;
import com.calvetro.mpp.debug.Diagnostics;
import com.calvetro.mpp.util.ContentUtils;
import com.calvetro.mpp.util.JSONHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.helpers.AttributesImpl;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	/**
	 * The application returned by TestSupport.start, used as the Context for saves and behavior
	 * reads.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = TestSupport.start();
	}

	/**
	 * Builds a story whose title, text and pubDate come from the id and time, gives it one image
	 * enclosure and adds it to the bookmark. The bookmark must exist in ItemsDataCache, because an
	 * unknown id gives null.
	 */
	private static RssItem story(String bookmarkId, String id, long time) {
		RssItem item = new RssItem(id, bookmarkId);
		item.setField("title", "Story " + id);
		item.setField("description", "Text of " + id);
		item.setField("pubDate", Long.toString(time));
		item.addEnclosure(new Enclosure("image/png", "http://127.0.0.1/" + id + ".png", id));
		ItemsDataCache.getInstance().getBookmarkItemById(bookmarkId).AddItem(item);
		return item;
	}

	@Test
	public void catalogBehaviorsGoToSettingsAndToBookmarksByPath() {
		GroupDataCache catalog = GroupDataCache.getInstance();
		// plain root attributes are stored in "app_settings" and read there by their getters
		assertTrue(AppSettings.getInstance().getUserGeneratedContentEnabled());
		assertEquals("about/terms", AppSettings.getInstance().getTermsConditionsLink());
		// ads_provider_0="/news/sports,none" sets the property of the bookmark with that path only
		assertEquals("none", catalog.getBookmarkById("SPORTS").ads_provider());
		assertEquals("none", Configuration.getProperty(AppSettings.b_ads_provider, "SPORTS"));
		assertEquals("mpp", catalog.getBookmarkById("NEWS").ads_provider());

		// Behavior attributes pair a path with a value. The one for a path no bookmark has sets
		// nothing, either on NEWS or in app_settings, while /news/top sets undated on NEWS.
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "", "nothumb_0", "CDATA", "/no/such/path,1");
		atts.addAttribute("", "", "undated_0", "CDATA", "/news/top,1");
		AppSettings.getInstance().handleBehaviorAttributes(catalog, atts);
		assertEquals("", catalog.getBookmarkById("NEWS").getProperty(AppSettings.b_nothumb));
		assertEquals("", AppSettings.getInstance().getBehavior(app, AppSettings.b_nothumb));
		assertEquals("1", Configuration.getProperty(AppSettings.b_undated, "NEWS"));
	}

	@Test
	public void gettersFallBackToShippedConfiguration() {
		assertEquals("mpp", AppSettings.getInstance().ads_provider());
		assertFalse(AppSettings.getInstance().getTermsConditionsAboutEnabled());
		TestSupport.setting(AppSettings.b_ads_provider, "admob");
		TestSupport.setting(AppSettings.b_tc_about_enabled, "1");
		assertEquals("admob", AppSettings.getInstance().ads_provider());
		assertTrue(AppSettings.getInstance().getTermsConditionsAboutEnabled());
	}

	@Test
	public void catalogExpiresAfterADayOrWhenSetExpired() {
		AppSettings settings = AppSettings.getInstance();
		// The check is true the first time, when nothing has been requested, and false right
		// after, and setCatalogExpired then forces either state.
		assertTrue(settings.isCatalogExpired()); // never requested
		assertFalse(settings.isCatalogExpired());
		settings.setCatalogExpired(true);
		assertTrue(settings.isCatalogExpired());
		settings.setCatalogExpired(false);
		assertFalse(settings.isCatalogExpired());
	}

	@Test
	public void rateItShowsOnceAtTheConfiguredLaunchCount() {
		AppSettings settings = AppSettings.getInstance();
		// Four launches are too few, the fifth makes showRateIt true once, and the call after that
		// is false again.
		for (int i = 0; i < 4; i++) {
			settings.incrementLaunchCount();
		}
		assertFalse(settings.showRateIt());
		settings.incrementLaunchCount();
		assertTrue(settings.showRateIt());
		assertFalse(settings.showRateIt());
	}

	@Test
	public void diagnosticsLevelBoundsWhatIsEnabled() {
		// Level 3 enables levels up to 3 and nothing above.
		AppSettings.getInstance().setDiagnosticsLoglevel(3);
		assertTrue(Diagnostics.getInstance().isEnabled(3));
		assertFalse(Diagnostics.getInstance().isEnabled(4));
	}

	@Test
	public void saveStoryBothWaysAndFromSavedBookmark() {
		RssItem original = story("NEWS", "a1", 1);
		BookmarkItem saved = ItemsDataCache.getInstance().getBookmarkForSaved();

		// The first save marks the original, shows a toast and puts a separate clone with the same
		// id into the saved bookmark.
		ContentUtils.SaveStory(app, original, "NEWS");
		assertEquals("Story saved", ShadowToast.getTextOfLatestToast());
		assertTrue(original.isSaved());
		BaseItem clone = saved.getItem("a1");
		assertNotSame(original, clone);
		assertTrue(clone.isSaved());
		assertEquals("Story a1", clone.getTitle());

		ContentUtils.SaveStory(app, original, "NEWS"); // removes the clone by id
		assertEquals("Story removed from saved", ShadowToast.getTextOfLatestToast());
		assertFalse(original.isSaved());
		assertEquals(0, saved.getItemsCount());

		// After a fresh save, unsaving the clone through the saved bookmark GSAVED empties that
		// bookmark and also clears the original's flag.
		ContentUtils.SaveStory(app, original, "NEWS");
		ContentUtils.SaveStory(app, saved.getItem("a1"), "GSAVED");
		assertEquals(0, saved.getItemsCount());
		assertFalse(original.isSaved());
	}

	@Test
	public void savedStoriesAndCatalogSurviveAFreshLoad() throws Exception {
		story("NEWS", "a1", 1);
		story("NEWS", "a2", 2);
		// A null Context is accepted, and the save still reaches the saved bookmark, as the check
		// after the restart shows.
		ContentUtils.SaveStory(null, ItemsDataCache.getInstance().getBookmarkItemById("NEWS").getItem("a2"), "NEWS");
		GroupDataCache.getInstance().getBookmarkById("NEWS").setProperty("ads_provider", "admarvel");
		// Writes the catalog with NEWS's changed provider, and the stories and the saved bookmark
		// also come back after the restart.
		GroupDataCache.SaveToCache();

		TestSupport.start(); // fresh singletons, same files
		BookmarkItem news = ItemsDataCache.getInstance().getBookmarkItemById("NEWS");
		assertEquals(2, news.getItemsCount());
		assertTrue(news.getItem("a2").isSaved());
		// The image enclosure comes back from the reload with its URL intact.
		assertEquals("http://127.0.0.1/a2.png", news.getItem("a2").getImages().get(0).getUrl());
		assertEquals("Story a2", ItemsDataCache.getInstance().getBookmarkForSaved().getItem("a2").getTitle());
		assertEquals("admarvel", GroupDataCache.getInstance().getBookmarkById("NEWS").ads_provider());
	}

	@Test
	public void bookmarkSortsNewestFirstAndRemovesById() {
		BookmarkItem news = ItemsDataCache.getInstance().getBookmarkItemById("NEWS");
		story("NEWS", "old", 1);
		story("NEWS", "new", 5);
		// Sorting puts the newest pubDate first, so "new" (5) comes before "old" (1).
		news.Sort();
		assertEquals("new", news.getItems().get(0).getId());
		// Removing a clone takes out the original, so removal matches by id and not by object.
		news.RemoveItem(news.getItem("old").clone());
		assertNull(news.getItem("old"));
		assertNull(ItemsDataCache.getInstance().getBookmarkItemById("NOT_IN_CATALOG"));
	}

	@Test
	public void jsonOfStoriesAndAppJsonWhenDiagnosticsOn() throws Exception {
		RssItem item = story("NEWS", "a1", 1);
		item.addEnclosure(new Enclosure("audio/mp3", "http://127.0.0.1/a1.mp3", "a1"));
		JSONObject json = JSONHelper.jsonBaseItem(item);
		assertEquals("Story a1", json.getString(JSONHelper.TITLE));
		assertEquals(1, json.getJSONArray(JSONHelper.IMAGES).length());
		assertEquals(1, json.getJSONArray(JSONHelper.ENCLOSURES).length());
		assertFalse(json.getBoolean(JSONHelper.FULLSTORY));

		// app.json on external storage is written only while diagnostics are on, so the first
		// export leaves no file.
		File appJson = new File(Environment.getExternalStorageDirectory(), "app.json");
		JSONHelper.jsonAllBookmarks();
		assertFalse(appJson.exists());
		AppSettings.getInstance().setDiagnosticsEnabled(true);
		JSONObject all = JSONHelper.jsonAllBookmarks();
		// The file holds exactly the returned JSON text, encoded as UTF-8.
		assertEquals(all.toString(), new String(Files.readAllBytes(appJson.toPath()), "UTF-8"));
		assertTrue(all.toString().contains("Story a1"));
	}

	@Test
	public void themesTokensResetAndReload() throws Exception {
		ThemeCache themes = ThemeCache.getInstance();
		// Two themes each get a behavior and a token from different resources, and the tokens show
		// up as &tok_<resource>=<value>.
		themes.putBehavior("default", "text", "#000000");
		themes.setToken("res_config", "default", "T1");
		themes.putBehavior("night", "text", "#FFFFFF");
		themes.setToken("res_other", "night", "T2");
		assertEquals("#000000", themes.getBehavior("default", "text"));
		assertTrue(themes.getTokens().contains("&tok_res_config=T1"));
		// The save comes before Reset so that the restart can read default's behavior back.
		assertTrue(ThemeCache.SaveToCache());

		// Resetting by res_config clears only the theme whose token came from that resource.
		themes.Reset("res_config");
		assertNull(themes.getBehavior("default", "text"));
		assertEquals("#FFFFFF", themes.getBehavior("night", "text"));

		// A fresh start reloads the saved cache, which still holds default's text color.
		TestSupport.start();
		assertEquals("#000000", ThemeCache.getInstance().getBehavior("default", "text"));
	}
}
