/*
 * Tests ShareItem for each share action code: the service name, the action the item really runs,
 * the Intent it builds, whether credentials kept in AppSettings are present, and the OAuth
 * lookups. Every item is built through share, so only the action code changes between cases.
 */
package com.calvetro.mpp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calvetro.mpp.GenericDialog;
import com.calvetro.mpp.TestSupport;
import com.halifaxmediagroup.NewsHerald.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.scribe.builder.api.TwitterApi;

@RunWith(RobolectricTestRunner.class)
public class ShareItemTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
	}

	/**
	 * Only the action code varies; the other constructor arguments are held fixed for every case.
	 */
	private static ShareItem share(int action) {
		return new ShareItem(0, "share", action, false);
	}

	@Test
	public void signInMethodAndServiceNameComeFromShippedConfiguration() {
		assertEquals("Twitter", ShareItem.getServiceName(ShareItem.TwitterAction));
		assertEquals("Facebook", ShareItem.getServiceName(ShareItem.FaceBookOAuthAction));
		assertEquals("", ShareItem.getServiceName(ShareItem.LinkedInAction));
		// The stored action can differ from the one passed in: TwitterAction becomes
		// TwitterWebAction and FaceBookAction becomes FaceBookOAuthAction, while EmailAction is
		// kept as is.
		assertEquals(ShareItem.TwitterWebAction, share(ShareItem.TwitterAction).getAction());
		assertEquals(ShareItem.FaceBookOAuthAction, share(ShareItem.FaceBookAction).getAction());
		assertEquals(ShareItem.EmailAction, share(ShareItem.EmailAction).getAction());
	}

	@Test
	public void eachActionGivesItsIntent() {
		Intent email = share(ShareItem.EmailAction).getIntent(RuntimeEnvironment.getApplication());
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());

		// Built from TwitterAction, which the item runs as TwitterWebAction, yet its controller is
		// still the Twitter one.
		Intent twitter = share(ShareItem.TwitterAction).getIntent(RuntimeEnvironment.getApplication());
		assertEquals(GenericDialog.class.getName(), twitter.getComponent().getClassName());
		assertEquals("com.calvetro.mpp.controller.activity.Twitter", twitter.getStringExtra("ACTIVITYCONTROLLER"));
		assertEquals(R.layout.twitter, twitter.getIntExtra("LAYOUT_ID", 0));

		Intent facebook = share(ShareItem.FaceBookAction).getIntent(RuntimeEnvironment.getApplication());
		assertEquals("com.calvetro.mpp.controller.activity.Facebook", facebook.getStringExtra("ACTIVITYCONTROLLER"));
		assertEquals(R.layout.facebook, facebook.getIntExtra("LAYOUT_ID", 0));

		Intent delicious = share(ShareItem.DeliciousAction).getIntent(RuntimeEnvironment.getApplication());
		assertEquals(R.layout.delicious, delicious.getIntExtra("LAYOUT_ID", 0));

		Intent web = share(ShareItem.WebAction).getIntent(RuntimeEnvironment.getApplication());
		assertEquals("com.calvetro.mpp.controller.activity.Web", web.getStringExtra("ACTIVITYCONTROLLER"));
		assertEquals(R.layout.webview_dialog, web.getIntExtra("LAYOUT_ID", 0));

		// LinkedIn yields no Intent, so any caller of getIntent has to handle null.
		assertNull(share(ShareItem.LinkedInAction).getIntent(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void credentialsSetOnceStoredThroughAppSettings() {
		ShareItem twitter = share(ShareItem.TwitterAction);
		ShareItem facebook = share(ShareItem.FaceBookAction);
		ShareItem delicious = share(ShareItem.DeliciousAction);
		assertFalse(twitter.credentialsSet());
		assertFalse(facebook.credentialsSet());
		assertFalse(delicious.credentialsSet());
		assertTrue(share(ShareItem.EmailAction).credentialsSet());
		assertFalse(share(ShareItem.CustomAction).credentialsSet());

		AppSettings.getInstance().setTwitterUser("reader");
		AppSettings.getInstance().setFBSession("session"); // not what the OAuth-signed Facebook needs
		AppSettings.getInstance().setDUser("reader");
		assertTrue(twitter.credentialsSet());
		assertFalse(facebook.credentialsSet());
		assertTrue(delicious.credentialsSet());
		AppSettings.getInstance().setFBOAuthToken("token");
		assertTrue(facebook.credentialsSet());
	}

	@Test
	public void authUrlAndProviderOnlyForPlainAndOAuthCodes() {
		assertEquals("https://api.twitter.com/", ShareItem.getServiceAuthURL(ShareItem.TwitterOAuthAction));
		assertEquals(TwitterApi.class, ShareItem.getProviderClass(ShareItem.TwitterAction));
		assertNull(ShareItem.getServiceAuthURL(ShareItem.TwitterWebAction));
		assertNull(ShareItem.getProviderClass(ShareItem.FaceBookWebAction));
	}
}
