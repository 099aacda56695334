/*
 * Robolectric tests for the screens and intents started by ContentUtils, by the story viewer's
 * JavaScript bridge and by ShareItem. setUp resets state through TestSupport, runs the RSS
 * processor for NEWS against the stub server so the cache holds story n1, and builds a plain
 * Activity to launch from. Most tests call a helper and then pop the next started intent from that
 * activity's shadow. Some also build the target activity from the intent and inspect its views.
 */
package com.calvetro.mpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.calvetro.mpp.data.AppSettings;
import com.calvetro.mpp.data.BaseItem;
import com.calvetro.mpp.data.Enclosure;
import com.calvetro.mpp.data.ItemsDataCache;
import com.calvetro.mpp.data.ShareItem;
import com.calvetro.mpp.server.MppRSS;
import com.calvetro.mpp.util.ContentUtils;
import com.calvetro.mpp.util.JavaScriptInterface;
import com.calvetro.mpp.widget.BaseItemsAdapter;
import com.halifaxmediagroup.NewsHerald.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * A resumed plain activity that the helpers launch from, and whose shadow records each started
	 * intent.
	 */
	private Activity activity;
	/**
	 * Story n1 of NEWS, taken from the cache after the RSS run.
	 */
	private BaseItem story;

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		// The bookmark id is set on the public field before Process runs, and Process must have
		// filled the cache by the time it returns, because the next lines read n1 from it.
		MppRSS rss = new MppRSS(null, false);
		rss.mBookmarkId = "NEWS";
		rss.Process(false);
		story = ItemsDataCache.getInstance().getBookmarkItemById("NEWS").getItem("n1");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Each call pops one recorded intent, so the calls have to follow the order of the launches.
	 */
	private Intent next() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void fullImagesOpenTheImageAtItsPosition() throws Exception {
		// Opening from the story with an adapter targets the image viewer for n1.
		ContentUtils.viewFullImages(activity, story, new BaseItemsAdapter(activity, "NEWS"));
		Intent intent = next();
		assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("n1", intent.getStringExtra("STORY_ID"));

		// Position 0 is left off the intent, and only a nonzero position is sent as ITEMPOSITION.
		ContentUtils.viewFullImages(activity, "NEWS", "n1", 0);
		assertFalse(next().hasExtra("ITEMPOSITION"));
		ContentUtils.viewFullImages(activity, "NEWS", "n1", 1);
		assertEquals(1, next().getIntExtra("ITEMPOSITION", 0));

		// The viewer is built from the first intent, and because its image loads off the main
		// thread, await polls until a drawable is set.
		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
		assertEquals("Harbour bridge reopens after repairs", ((TextView) viewer.findViewById(R.id.caption)).getText().toString());
		final ImageView image = (ImageView) viewer.findViewById(R.id.image);
		TestSupport.await(() -> image.getDrawable() != null);
	}

	@Test
	public void openInBrowserInAppOrExternal() throws Exception {
		// With the shipped defaults, the link opens in GenericActivity with the webview layout,
		// and the webview loads the story link article/n1 exactly as given.
		ContentUtils.openInBrowser(activity, story);
		Intent inApp = next();
		assertEquals(GenericActivity.class.getName(), inApp.getComponent().getClassName());
		assertEquals(R.layout.webview_activity, inApp.getIntExtra("LAYOUT_ID", 0));
		GenericActivity web = Robolectric.buildActivity(GenericActivity.class, inApp).setup().get();
		assertEquals("article/n1", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		// Setting the shipped flag externalBrowserEnabled to "1" turns the same call into an
		// ACTION_VIEW intent for the link.
		TestSupport.shipped("externalBrowserEnabled", "1");
		ContentUtils.openInBrowser(activity, story);
		Intent external = next();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		assertEquals("article/n1", external.getDataString());
	}

	@Test
	public void videoOnTheWebOrInTheVideoScreen() {
		// The video/web enclosure matches only the first URL, and that call yields an ACTION_VIEW
		// intent, while the .mp4 URL, which has no such enclosure, goes to the video screen.
		story.addEnclosure(new Enclosure("video/web", "http://127.0.0.1/clip", "n1"));
		ContentUtils.playVideo(activity, story, "http://127.0.0.1/clip");
		assertEquals(Intent.ACTION_VIEW, next().getAction());

		ContentUtils.playVideo(activity, story, "http://127.0.0.1/clip.mp4");
		Intent video = next();
		assertEquals("n1", video.getStringExtra("article"));
		// VideoActivity is found by resolving the intent through the package manager instead of
		// reading a component name.
		assertEquals(VideoActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(video, 0).activityInfo.name);
		VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
		// The VideoView is the first child of the activity's content root, and its shadow records
		// the URI it was given.
		VideoView view = (VideoView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1/clip.mp4", shadowOf(view).getVideoURIString());
	}

	@Test
	public void audioPlaysPausesAndStops() {
		String url = "http://127.0.0.1/news.mp3";
		// Media info is registered for this data source so that the shadow player can prepare and
		// play it: 60000 ms long, with a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ContentUtils.playAudio(activity, url, (MediaPlayer.OnCompletionListener) null);
		assertTrue(ContentUtils.isPlayingAudio(url));
		// Pausing by URL leaves that file not playing, and the argument-free pauseAudio further
		// down does the same after the resume.
		ContentUtils.pauseAudio(activity, url);
		assertFalse(ContentUtils.isPlayingAudio(url));
		ContentUtils.playAudio(activity, url, null); // resumes the same file
		assertTrue(ContentUtils.isPlayingAudio(url));
		ContentUtils.pauseAudio();
		assertFalse(ContentUtils.isPlayingAudio(url));
	}

	@Test
	public void dialAndMapsFromTheScreenInFront() {
		// dialPhone and the map helpers take no Context and start from the screen in front, which
		// here is the setUp activity.
		ContentUtils.dialPhone("5551234");
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5551234", dial.getDataString());
		ContentUtils.mapLatLong("44.6,-63.6");
		// A lat,long pair goes straight into a geo URI with zoom 20, while an address is
		// URL-encoded into the q parameter, with spaces becoming +.
		assertEquals("geo:44.6,-63.6?&z=20", next().getDataString());
		ContentUtils.mapAddress("1 Main St");
		assertEquals("geo:0,0?q=1+Main+St&z=20", next().getDataString());

		// Pausing a newly built activity leaves no screen in front, so the map is started from the
		// application with FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an
		// activity outside an activity.
		Robolectric.buildActivity(Activity.class).setup().pause(); // no screen in front
		ContentUtils.mapAddress("1 Main St");
		Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, map.getFlags());
	}

	@Test
	public void storyScreenRegistersTheJavaScriptBridge() throws Exception {
		// Both the diagnostics level and the admarvel provider must be set before the viewer is
		// built, because building it is what triggers the interstitial check.
		AppSettings.getInstance().setDiagnosticsLoglevel(1);
		TestSupport.setting(AppSettings.b_ads_provider, "admarvel");
		Intent open = new Intent(activity, ItemViewerActivity.class).putExtra("BOOKMARKID", "NEWS").putExtra("STORY_ID", "n1");
		ItemViewerActivity viewer = Robolectric.buildActivity(ItemViewerActivity.class, open).setup().get();
		assertEquals(1, ShadowLog.getLogsForTag("AdMarvel stand-in").size()); // n1 is third: the articles interstitial
		// The bridge is fetched from the webview shadow under the name MPP, which is the name page
		// script uses to reach it.
		JavaScriptInterface bridge = (JavaScriptInterface) shadowOf((WebView) viewer.findViewById(R.id.webview)).getJavascriptInterface("MPP");
		// Android exposes only methods marked @JavascriptInterface to page script, so the
		// annotation is checked by reflection.
		assertTrue(JavaScriptInterface.class.getMethod("getArticleData", String.class).isAnnotationPresent(JavascriptInterface.class));

		assertEquals("Harbour bridge reopens after repairs", new JSONObject(bridge.getArticleData("n1")).getString("title"));
		// The app data text also carries the title of another cached story, not only n1's.
		assertTrue(bridge.getAppData().contains("City council approves new library"));
		bridge.showToast("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		bridge.log("page loaded");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JavaScriptInterface");
		// The bridge logs under its own tag with a "Javascript: " prefix, and only the last entry
		// is checked because earlier entries may exist.
		assertEquals("Javascript: page loaded", logs.get(logs.size() - 1).msg);

		// showImages for n1 opens the image viewer with no position, and it adds no enclosure
		// whose URL is the id itself.
		bridge.showImages("n1");
		Intent all = shadowOf(viewer).getNextStartedActivity();
		assertEquals("n1", all.getStringExtra("STORY_ID"));
		assertFalse(all.hasExtra("ITEMPOSITION"));
		assertNull(story.getEnclosureWithUrl("n1"));

		// An image URL the story does not have is added to the story as an enclosure, and the
		// viewer opens at position 1.
		bridge.openImageViewer("http://127.0.0.1/other.png");
		Intent images = shadowOf(viewer).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), images.getComponent().getClassName());
		assertEquals(1, images.getIntExtra("ITEMPOSITION", 0));
		assertNotNull(story.getEnclosureWithUrl("http://127.0.0.1/other.png"));
	}

	@Test
	public void shareScreensAndSignIn() {
		// A Twitter share intent opens GenericDialog, which shows EXTRA_TEXT for editing and
		// finishes once send is pressed.
		ShareItem twitter = new ShareItem(0, "Twitter", ShareItem.TwitterAction, false);
		Intent share = twitter.getIntent(activity).putExtra(Intent.EXTRA_TEXT, "Read this");
		ActivityController<GenericDialog> dialog = Robolectric.buildActivity(GenericDialog.class, share).setup();
		assertEquals("Read this", ((EditText) dialog.get().findViewById(R.id.share_text)).getText().toString());
		dialog.get().findViewById(R.id.send).performClick();
		assertTrue(dialog.get().isFinishing());

		// configureCredentials starts LoginActivity, and entering a user and pressing OK returns
		// RESULT_OK and leaves credentials set.
		twitter.configureCredentials(activity);
		Intent signIn = next();
		assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
		((EditText) login.findViewById(R.id.user)).setText("reader");
		login.findViewById(R.id.ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(twitter.credentialsSet());

		ShareItem facebook = new ShareItem(0, "Facebook", ShareItem.FaceBookAction, false);
		// Facebook signs in through OAuthActivity instead of the login screen.
		facebook.configureCredentials(activity);
		assertEquals(OAuthActivity.class.getName(), next().getComponent().getClassName());

		// With the controller named here, which the variable marks as missing, and layout -1,
		// GenericActivity finishes during setup instead of throwing.
		Intent missing = new Intent(activity, GenericActivity.class).putExtra("ACTIVITYCONTROLLER", "com.calvetro.facebook.FacebookSimpleController").putExtra("LAYOUT_ID", -1);
		assertTrue(Robolectric.buildActivity(GenericActivity.class, missing).setup().get().isFinishing());
	}
}
