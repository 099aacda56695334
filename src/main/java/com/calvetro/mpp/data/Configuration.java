/*
 * Keeps three pieces of static state: the application context, the screen in front, and the lazily
 * loaded shipped properties. setApplicationContext must run first, as HomeActivity does in
 * onCreate; until then getProperty returns null and the bookmark-aware lookup skips stored
 * behaviors. That lookup tries the bookmark's property, then the stored behavior, then the shipped
 * file. The named getters convert shipped strings: flags are true only for "1", share switches are
 * on unless "disable", and numbers go through Utils.ParseInteger. ScreenTracker updates the front
 * screen from lifecycle callbacks.
 */
package com.calvetro.mpp.data;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.calvetro.mpp.debug.Diagnostics;
import com.calvetro.mpp.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The shipped configuration (assets/config.properties), the application context and the context of
 * the screen in front. Each named getter is the shipped default of the AppSettings value that falls
 * back to it, read under the key that AppSettings reads.
 */
public class Configuration {

	private static final String TAG = "Configuration";
	private static final String CONFIG_FILE = "config.properties";

	private static Context mApplicationContext = null;
	/**
	 * Written only by ScreenTracker, so it stays null until the tracker is registered and a screen
	 * resumes.
	 */
	private static Context mActivityContext = null;
	private static Properties mProperties = null;

	public static void setApplicationContext(Context context) {
		// Only an Application gets the tracker, and only when it differs from the stored one, so
		// HomeActivity calling this on every creation with the same context does not register a
		// second tracker.
		if (context instanceof Application && context != mApplicationContext) {
			((Application) context).registerActivityLifecycleCallbacks(new ScreenTracker());
		}
		mApplicationContext = context;
	}

	public static Context getApplicationContext() {
		return mApplicationContext;
	}

	public static Context getActivityContext() {
		return mActivityContext;
	}

	/**
	 * The shipped value, or null.
	 */
	public static synchronized String getProperty(String name) {
		// Loaded once and cached. A failed read leaves an empty Properties cached, so later calls
		// return null without retrying.
		if (mProperties == null) {
			if (mApplicationContext == null) {
				return null; // not started yet
			}
			mProperties = new Properties();
			try {
				InputStream in = mApplicationContext.getAssets().open(CONFIG_FILE);
				mProperties.load(in);
				in.close();
			} catch (IOException e) {
				Diagnostics.e(TAG, e);
			}
		}
		return mProperties.getProperty(name);
	}

	/**
	 * The bookmark's property, else the behavior AppSettings stored, else the shipped value, else "".
	 */
	public static String getProperty(String name, String bookmarkId) {
		// Example: bookmark property empty, stored behavior "2", shipped "1" gives "2"; all three
		// empty gives "". An unknown bookmark id counts as an empty property.
		Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(bookmarkId);
		String value = bookmark != null ? bookmark.getProperty(name) : "";
		// Without an application context the stored behavior is skipped, and the shipped fallback
		// then gives "" too, since nothing can load.
		if (value.length() == 0 && mApplicationContext != null) {
			value = AppSettings.getInstance().getBehavior(mApplicationContext, name);
		}
		return value.length() > 0 ? value : value(name);
	}

	public static int getPropertyInt(String name) {
		return Utils.ParseInteger(getProperty(name));
	}

	/**
	 * The same three-step lookup as getProperty(name, bookmarkId), then parsed.
	 */
	public static int getPropertyInt(String name, String bookmarkId) {
		return Utils.ParseInteger(getProperty(name, bookmarkId));
	}

	/**
	 * Turns null from a missing key, no context or a failed load into "", so the getters below
	 * never see null.
	 */
	private static String value(String name) {
		String value = getProperty(name);
		return value != null ? value : "";
	}

	/**
	 * Only the exact string "1" is true; "true", "yes", "" and a missing key are all false.
	 */
	private static boolean flag(String name) {
		return value(name).equals("1");
	}

	/**
	 * On unless the value is exactly "disable", so a missing key leaves the service enabled.
	 */
	private static boolean shared(String name) {
		return !value(name).equals("disable");
	}

	// device and build facts

	public static String getPhoneNumber() {
		// Any runtime exception, such as a refused telephony permission or no context yet, gives
		// an empty number.
		try {
			String number = telephony().getLine1Number();
			return number != null ? number : "";
		} catch (RuntimeException e) {
			return "";
		}
	}

	/**
	 * Needs the application context set; unlike getPhoneNumber, exceptions are not caught here.
	 */
	public static String getOperatorName() {
		String name = telephony().getNetworkOperatorName();
		return name != null ? name : "";
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static boolean isTabletLayout() {
		// Masks the size bits of screenLayout, so large and extra-large screens count as tablets;
		// false before a context is set.
		return mApplicationContext != null && (mApplicationContext.getResources().getConfiguration().screenLayout
				& android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean getDebugBuild() {
		// Follows the installed package's debuggable flag rather than a config key; false before a
		// context is set.
		return mApplicationContext != null && (mApplicationContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static String getMppVersion() {
		// Any failure, including no context yet, gives an empty string.
		try {
			return mApplicationContext.getPackageManager().getPackageInfo(mApplicationContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	// getters with no AppSettings twin read the key of their own name, without a leading "get"

	public static String getDistribution() { return value("distribution"); }
	public static String getEdition() { return value("edition"); }
	public static String getMaxSize() { return value("maxSize"); }
	public static String getWebtrendsState() { return value("webtrendsState"); }
	public static int getRatingsDefaultCount() { return Utils.ParseInteger(value("ratingsDefaultCount")); }
	public static boolean rateItSupported() { return flag("rateItSupported"); }
	public static boolean facebookSDKEnabled() { return flag("facebookSDKEnabled"); }
	public static boolean externalBrowserEnabled() { return flag("externalBrowserEnabled"); }
	public static String edit_favorites_usage() { return value("edit_favorites_usage"); }
	public static String carrier() { return value("carrier"); }
	public static String carriers_supported() { return value("carriers_supported"); }
	public static int newsitems_layout() { return Utils.ParseInteger(value("newsitems_layout")); }

	// shipped defaults of AppSettings values

	public static int navigator_layout() { return Utils.ParseInteger(value(AppSettings.b_navigator_layout)); }
	public static int itemsviewer_layout() { return Utils.ParseInteger(value(AppSettings.b_items_viewer)); }
	public static int detailviewer_layout() { return Utils.ParseInteger(value(AppSettings.b_story_detail_layout)); }
	public static boolean update_markup_enabled() { return flag(AppSettings.b_update_markup_enabled); }
	public static boolean upgrade_clear_cache() { return flag(AppSettings.b_upgrade_clear_cache); }
	public static boolean upgrade_reset_user() { return flag(AppSettings.b_upgrade_reset_user); }
	public static boolean undated() { return flag(AppSettings.b_undated); }
	public static boolean noimage() { return flag(AppSettings.b_noimage); }
	public static boolean noimagelinks() { return flag(AppSettings.b_noimagelinks); }
	public static boolean nothumb() { return flag(AppSettings.b_nothumb); }
	public static boolean userGeneratedContentEnabled() { return flag(AppSettings.b_ugc_enabled); }
	public static String userGeneratedContentEmail() { return value(AppSettings.b_ugc_email); }
	public static boolean termsConditionsAboutEnabled() { return flag(AppSettings.b_tc_about_enabled); }
	public static String getTermsConditionsLink() { return value(AppSettings.b_tc_link); }
	public static String storeUrl() { return value(AppSettings.b_store_url); }

	public static int link_open_with() {
		String value = value(AppSettings.b_link_open_with);
		// "browser" gives 1, "frame" gives 2, and anything else or a missing key gives 0.
		return value.equals("browser") ? 1 : value.equals("frame") ? 2 : 0;
	}

	/**
	 * The share switches read plain keys rather than AppSettings constants.
	 */
	public static boolean deliciousEnabled() { return shared("share_delicious"); }
	public static boolean faceBookEnabled() { return shared("share_facebook"); }
	public static boolean emailEnabled() { return shared("share_email"); }
	public static boolean twitterEnabled() { return shared("share_twitter"); }
	public static boolean messagingEnabled() { return shared("share_messaging"); }

	/**
	 * Reads the same key as Bookmark.ads_provider, despite the different name.
	 */
	public static String default_ad_method() { return value(AppSettings.b_ads_provider); }
	public static String ads_itemview_provider() { return value(AppSettings.b_ads_itemview_provider); }
	public static String ads_details_provider() { return value(AppSettings.b_ads_details_provider); }
	public static int ads_auto_refresh_interval() { return Utils.ParseInteger(value(AppSettings.b_ads_auto_refresh_interval)); }
	/**
	 * The minimum refresh interval has no per-bookmark override, unlike the auto refresh interval
	 * in Bookmark.
	 */
	public static int ads_min_refresh_interval() { return Utils.ParseInteger(value(AppSettings.b_ads_min_refresh_interval)); }
	public static int ads_articles_show_every() { return Utils.ParseInteger(value(AppSettings.b_ads_articles_show_every)); }
	public static int ads_articles_show_offset() { return Utils.ParseInteger(value(AppSettings.b_ads_articles_show_offset)); }
	public static int ads_articles_show_max() { return Utils.ParseInteger(value(AppSettings.b_ads_articles_show_max)); }
	public static boolean ads_articles_show() { return flag(AppSettings.b_ads_articles_show); }
	public static boolean ads_show_list_top_inline() { return flag(AppSettings.b_ads_show_list_top_inline); }
	public static boolean ads_show_list_bottom_inline() { return flag(AppSettings.b_ads_show_list_bottom_inline); }
	public static boolean ads_show_list_top_fixed() { return flag(AppSettings.b_ads_show_list_top_fixed); }
	public static boolean ads_show_list_bottom_fixed() { return flag(AppSettings.b_ads_show_list_bottom_fixed); }
	public static boolean ads_description_show() { return flag(AppSettings.b_ads_description_show); }
	public static boolean ads_fullstory_show() { return flag(AppSettings.b_ads_fullstory_show); }
	public static boolean ads_show_top() { return flag(AppSettings.b_ads_show_top); }
	public static boolean ads_show_detail_top_fixed() { return flag(AppSettings.b_ads_show_detail_top_fixed); }
	public static boolean ads_show_detail_bottom_fixed() { return flag(AppSettings.b_ads_show_detail_bottom_fixed); }
	public static boolean ads_show_detail_top_inline() { return flag(AppSettings.b_ads_show_detail_top_inline); }
	public static boolean ads_show_detail_bottom_inline() { return flag(AppSettings.b_ads_show_detail_bottom_inline); }
	public static boolean ads_show_homescreen_top_fixed() { return flag(AppSettings.b_ads_show_homescreen_top_fixed); }
	public static boolean ads_show_homescreen_bottom_fixed() { return flag(AppSettings.b_ads_show_homescreen_bottom_fixed); }
	public static boolean ads_show_homescreen_top_inline() { return flag(AppSettings.b_ads_show_homescreen_top_inline); }
	public static boolean ads_show_homescreen_bottom_inline() { return flag(AppSettings.b_ads_show_homescreen_bottom_inline); }
	public static boolean ads_send_location() { return flag(AppSettings.b_ads_send_location); }
	public static String ads_brand_keywords() { return value(AppSettings.b_ads_brand_keywords); }
	public static String admarvel_siteid() { return value(AppSettings.b_admarvel_siteid); }
	public static String admarvel_partnerid() { return value(AppSettings.b_admarvel_partnerid); }
	public static String rhythm_interstitial_siteid() { return value(AppSettings.b_rhythm_interstitial_siteid); }
	public static String nexage_siteid() { return value(AppSettings.b_nexage_siteid); }
	public static String nexage_mediation_url() { return value(AppSettings.b_nexage_mediation_url); }
	public static String xad_partnerid() { return value(AppSettings.b_xad_partnerid); }
	public static String admob_partnerid() { return value(AppSettings.b_admob_partnerid); }
	public static String admob_co_filter() { return value(AppSettings.b_admob_cofilter); }
	public static String yoc_siteid() { return value(AppSettings.b_yoc_siteid); }
	public static String yoc_formatid() { return value(AppSettings.b_yoc_formatid); }
	public static String yoc_pageid() { return value(AppSettings.b_yoc_pageid); }
	/**
	 * Reads the network-code key, as Bookmark.dfp_siteid does.
	 */
	public static String dfp_siteid() { return value(AppSettings.b_dfp_networkcode); }
	public static String dfp_adunit() { return value(AppSettings.b_dfp_adunit); }
	public static String flurry_partnerid() { return value(AppSettings.b_flurry_partnerid); }

	/**
	 * Keeps the activity context current: set while a screen is resumed, cleared when it pauses.
	 */
	private static class ScreenTracker implements Application.ActivityLifecycleCallbacks {
		/**
		 * Set on resume, so it names the screen in front between its onResume and onPause.
		 */
		public void onActivityResumed(Activity activity) { mActivityContext = activity; }
		/**
		 * Compared first so that a pause reported by another screen cannot clear the one now in
		 * front.
		 */
		public void onActivityPaused(Activity activity) { if (mActivityContext == activity) mActivityContext = null; }
		/**
		 * The remaining callbacks are required by the interface and do nothing.
		 */
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
		public void onActivityStarted(Activity activity) { }
		public void onActivityStopped(Activity activity) { }
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
		public void onActivityDestroyed(Activity activity) { }
	}
}
