/*
 * Robolectric tests of the order Configuration uses to look up a property for a bookmark id: the
 * bookmark's own property, then app_settings, then the shipped configuration, then an empty
 * string. The one-argument lookup gives null for an unknown key instead. The named getters are
 * checked against the shipped defaults.
 */
package com.calvetro.mpp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calvetro.mpp.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
	}

	@Test
	public void propertyOfBookmarkThenStoredBehaviorThenShippedThenEmpty() {
		String name = AppSettings.b_ads_interstitials_articles_offset;
		// Only the shipped "5" exists at first, and then settings "7" and bookmark "9" each take
		// over in turn, while SPORTS, which has no property, still sees "7".
		assertEquals("5", Configuration.getProperty(name, "NEWS"));
		TestSupport.setting(name, "7");
		assertEquals("7", Configuration.getProperty(name, "NEWS"));
		GroupDataCache.getInstance().getBookmarkById("NEWS").setProperty(name, "9");
		assertEquals("9", Configuration.getProperty(name, "NEWS"));
		assertEquals(9, Configuration.getPropertyInt(name, "NEWS"));
		assertEquals("7", Configuration.getProperty(name, "SPORTS"));

		assertNull(Configuration.getProperty("no_such_key"));
		assertEquals("", Configuration.getProperty("no_such_key", "NEWS"));
	}

	@Test
	public void namedGettersParseTheKeysAppSettingsReads() {
		assertEquals("mpp", Configuration.default_ad_method());
		assertEquals(60, Configuration.ads_auto_refresh_interval());
		assertEquals(true, Configuration.emailEnabled()); // share_* is on unless "disable"
		assertEquals(false, Configuration.undated());
		assertEquals("1.0", Configuration.getMppVersion());
	}
}
