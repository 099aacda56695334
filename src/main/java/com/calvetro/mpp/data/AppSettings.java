/*
 * Persists and resolves app settings through Android SharedPreferences, behind one lazily created
 * instance that callers reach through getInstance. Two stores are used: the private "app_settings"
 * file holds server-sent behavior values, the catalog request time, cached carrier and
 * distribution, layouts and launch counters, while the default preferences hold user choices,
 * credentials, tokens and diagnostics. handleBehaviorAttributes copies behavior attributes from
 * parsed XML either into the private file or onto single bookmarks. Most getters then return the
 * stored value when it is non-empty and otherwise fall back to a Configuration value. Most methods
 * first fetch the application context from Configuration and, when it is null, skip storage and
 * return a fixed or Configuration default. Writes use commit, so a setter's value is stored before
 * it returns.
 */
package com.calvetro.mpp.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calvetro.mpp.debug.Diagnostics;
import com.calvetro.mpp.util.Utils;

import java.lang.reflect.Method;
import java.util.Date;

import org.xml.sax.Attributes;

public class AppSettings 
{
	/**
	 * Viewer selectors for the interstitial methods below: ARTICLES picks the article keys, and
	 * any other int, PHOTOS included, picks the photo-viewer keys.
	 */
	public static final int AD_INTERSTITIAL_ARTICLES  = 0;
	public static final int AD_INTERSTITIAL_PHOTOS  	= 1;
	
	/**
	 * File name of the private preferences store. Settings read through PreferenceManager live in
	 * a different file, so moving a key from one store to the other would hide values already
	 * saved on devices.
	 */
	private static final String PREFS_NAME					= "app_settings";

	/**
	 * Each constant's string is the key actually written to disk, so changing a string leaves
	 * values saved under the old key unreachable; the constant names do not say which of the two
	 * stores a key lives in, only the methods using them do.
	 */
	private static final String BROWSEABLE					= "browseable";
	private static final String THUMBNAILS					= "images";
	private static final String DUPACCOUNT					= "dup";
	private static final String USERNAME					= "user";
	private static final String PASSWORD					= "pw";
	private static final String TOPBOOKMARK					= "top_bookmark";
	private static final String TOPTAB						= "top_tab";
	private static final String TEXTSIZE					= "text_size";
	private static final String CHANGEMODE					= "change_mode";
	private static final String DUSERNAME					= "d_user";
	private static final String DPASSWORD					= "d_pw";
	private static final String TUSERNAME					= "twitter_user";
	private static final String TPASSWORD					= "twitter_pw";
	private static final String FBSESSION					= "fb_session";
	private static final String AUTH_USERNAME				= "auth_user";
	private static final String AUTH_PASSWORD				= "auth_pw";
	private static final String AUTH_TOKEN					= "auth_t";
	private static final String AUTH_WL						= "wl";
	/**
	 * Public behavior keys. Those listed in strBehaviors are both XML attribute names read by
	 * handleBehaviorAttributes and keys stored in the private file. Boolean getters built on them
	 * treat only the exact string "1" as true, and sharing keys treat only "disable" as false.
	 */
	public static final String b_undated                    = "undated";
	public static final String b_nothumb                    = "nothumb";
	public static final String b_noimage                    = "noimage";
	public static final String b_noimagelinks               = "noimagelinks";
	public static final String b_productid               	= "prodid";
	public static final String b_tc_about_enabled			= "tc_aboutenabled";
	public static final String b_tc_link					= "tc_link";
	public static final String b_items_viewer				= "items_viewer";
	public static final String b_story_detail_layout		= "story_detail_layout";
	public static final String b_update_markup_enabled		= "update_markup_enabled";
	public static final String b_ugc_enabled                = "ugc_enabled";
	public static final String b_ugc_email                  = "ugc_email";
	public static final String b_navigator_layout			= "navigator_layout";
	public static final String b_upgrade_clear_cache		= "upgrade_clear_cache";
	public static final String b_upgrade_reset_user			= "upgrade_reset_user";
	public static final String b_link_open_with				= "link_open_with";
	public static final String b_ads_provider				= "ads_provider";
	public static final String b_ads_itemview_provider		= "ads_itemview_provider";
	public static final String b_ads_details_provider		= "ads_details_provider";
	public static final String b_ads_description_show		= "ads_description_show";
	public static final String b_ads_fullstory_show			= "ads_fullstory_show";
	public static final String b_ads_interstitials_splash_enabled	    = "ads_interstitials_splash_enabled";
	public static final String b_ads_interstitials_splash_interval	    = "ads_interstitials_splash_interval";
	public static final String b_ads_interstitials_photo_viewer_enabled	= "ads_interstitials_photo_viewer_enabled";
	public static final String b_ads_interstitials_photo_viewer_offset_initial	= "ads_interstitials_photo_viewer_offset_initial";
	public static final String b_ads_interstitials_photo_viewer_offset	= "ads_interstitials_photo_viewer_offset";
	public static final String b_ads_interstitials_articles_enabled	= "ads_interstitials_articles_enabled";
	public static final String b_ads_interstitials_articles_offset_initial	= "ads_interstitials_articles_offset_initial";
	public static final String b_ads_interstitials_articles_offset	= "ads_interstitials_articles_offset";
	public static final String b_ads_show_top				= "ads_show_top";
	public static final String b_ads_show_detail_top_fixed		= "ads_show_detail_top_fixed";
	public static final String b_ads_show_detail_bottom_fixed	= "ads_show_detail_bottom_fixed";
	public static final String b_ads_show_detail_top_inline		= "ads_show_detail_top_inline";
	public static final String b_ads_show_detail_bottom_inline	= "ads_show_detail_bottom_inline";
	public static final String b_ads_show_list_top_fixed	= "ads_show_list_top_fixed";
	public static final String b_ads_show_list_bottom_fixed	= "ads_show_list_bottom_fixed";
	public static final String b_ads_show_list_top_inline	= "ads_show_list_top_inline";
	public static final String b_ads_show_list_bottom_inline	= "ads_show_list_bottom_inline";
	public static final String b_ads_show_homescreen_top_fixed	= "ads_show_homescreen_top_fixed";
	public static final String b_ads_show_homescreen_bottom_fixed   = "ads_show_homescreen_bottom_fixed";
	public static final String b_ads_show_homescreen_top_inline		= "ads_show_homescreen_top_inline";
	public static final String b_ads_show_homescreen_bottom_inline	= "ads_show_homescreen_bottom_inline";
	public static final String b_ads_allowclose				= "ads_allowclose";
	public static final String b_ads_articles_allowclose	= "ads_articles_allowclose";
	public static final String b_ads_articles_show			= "ads_articles_show";
	public static final String b_ads_articles_show_every	= "ads_articles_show_every";
	public static final String b_ads_articles_show_offset	= "ads_articles_show_offset";
	public static final String b_ads_articles_show_max	    = "ads_articles_show_max";
	public static final String b_ads_send_location			= "ads_send_location";
	public static final String b_ads_auto_refresh_interval	= "ads_auto_refresh_interval";
	public static final String b_ads_min_refresh_interval	= "ads_min_refresh_interval";
	public static final String b_ads_brand_keywords			= "ads_brand_keywords";
	public static final String b_admarvel_siteid	        = "admarvel_siteid";
	public static final String b_admarvel_partnerid	        = "admarvel_partnerid";
	public static final String b_yoc_siteid      	        = "yoc_siteid";
	public static final String b_yoc_formatid      	        = "yoc_formatid";
	public static final String b_yoc_pageid      	        = "yoc_pageid";
	public static final String b_rhythm_interstitial_siteid = "rhythm_interstitial_siteid";
	public static final String b_dfp_adunit	                = "dfp_adunitname";
	public static final String b_dfp_networkcode	        = "dfp_networkcode";
	public static final String b_nexage_mediation_url	    = "nexage_mediation_url";
	public static final String b_nexage_siteid	    		= "nexage_siteid";
	public static final String b_admob_cofilter	    		= "admob_cofilter";
	public static final String b_admob_partnerid	    	= "admob_partnerid";
	public static final String b_xad_partnerid	    	    = "xad_partnerid";
	public static final String b_greystripe_siteid   	    = "greystripe_siteid";
	public static final String b_flurry_partnerid   	    = "flurry_partnerid";
	public static final String b_nav1                       = "nav1";
	public static final String b_nav2                       = "nav2";
	public static final String b_nav3                       = "nav3";
	public static final String b_nav4                       = "nav4";
	public static final String b_nav5                       = "nav5";
	public static final String b_nav6                       = "nav6";
	public static final String b_nav7                       = "nav7";
	public static final String b_nav8                       = "nav8";
	public static final String b_nav9                       = "nav9";
	public static final String b_nav10                      = "nav10";
	public static final String b_itemsv1                    = "itemsv1";
	public static final String b_itemsv2                    = "itemsv2";
	public static final String b_itemsv3                    = "itemsv3";
	public static final String b_itemsv4                    = "itemsv4";
	public static final String b_itemsv5                    = "itemsv5";
	public static final String b_itemsv6                    = "itemsv6";
	public static final String b_itemsv7                    = "itemsv7";
	public static final String b_itemsv8                    = "itemsv8";
	public static final String b_itemsv9                    = "itemsv9";
	public static final String b_itemsv10                   = "itemsv10";
	public static final String b_itemsv11                   = "itemsv11";
	public static final String b_match_app_button           = "match_app_button";
	public static final String b_match_app_button_launch    = "match_app_button_launch";
	public static final String b_match_app_button_url    	= "match_app_button_url";
	
	/**
	 * Read by getStoreURL from the private file, with the Configuration store URL as fallback when
	 * it is empty.
	 */
	public static final String b_store_url					= "store_url";
	
	/**
	 * Holds the millisecond time of the last catalog request; a stored 0, or no value at all,
	 * makes isCatalogExpired report expiry on its next call.
	 */
	private static final String LAST_CATALOG_REQUEST		= "last_catalog_request";

	private static final String MPP_VERSION 				= "mpp_version";
	private static final String distribution 				= "distribution";
	private static final String carrier						= "carrier";
	private static final String max_items					= "max_items_per_feed";
	private static final String ROOTTOKEN					= "root_token";
	/**
	 * Prefix put in front of every stored root token, and returned alone when none was ever set:
	 * setRootToken("42") stores "-1,42".
	 */
	private static final String EMPTY_TOKEN					= "-1,";
	/**
	 * Key for the user-authorized string; its getter returns "0" when the key is unset or there is
	 * no context.
	 */
	private static final String USER_AUTHORIZED				= "last_updated";
	private static final String SERVER_ENVIRONMENT			= "server_environment";
	/**
	 * Looked up in Configuration properties rather than in either preferences store.
	 */
	private static final String SHOW_DIALOG_ITEM_NOT_FOUND  = "urbanairship_dialog_item_not_found";
	private static final String SHOW_IMAGE_CAPTIONS 		= "show_image_captions";
	private static final String TC_ACCEPTED					= "tc_accepted";
	private static final String PUSH_OPTIN_SHOWN			= "push_optin_shown";
	private static final String PUSH_ALERTS_ENABLED			= "push_alerts_enabled";
	private static final String APP_LAUNCH_COUNT			= "launch_count";
	private static final String SESSION_START				= "session_start";
	
	// values are stored on disk
	private static final String OAUTH_TWITTER_TOKEN			= "oauth_twitter_token";
	private static final String OAUTH_TWITTER_SECRET		= "oauth_twitter_secret";
	private static final String OAUTH_FB_TOKEN				= "oauth_fb_token";
	private static final String OAUTH_FB_SECRET				= "oauth_fb_secret";
	
	// diagnostics settings
	private static final String DIAGNOSTICS_ENABLED			= "diag_enabled";
	private static final String DIAGNOSTICS_LOGLEVEL		= "diag_loglevel";
	private static final String DIAGNOSTICS_ENVIRONMENT		= "diag_environment";

	/**
	 * 23 h × 60 min × 60 s × 1000 ms = 82,800,000 ms, well inside int range, so the int
	 * multiplication does not overflow before it is used in a long comparison.
	 */
	private static final int CATALOG_CACHE_MS				= 23 * 60 * 60 * 1000;  //23 Hour catalog cache 

	private static String TAG = "AppSettings";
	
	/**
	 * Lock for lazy creation in getInstance; it is static so it exists before any instance does.
	 */
	private static Object csLock = new Object();
	/**
	 * Set on the first getInstance call and never cleared afterwards, so all callers share one
	 * object and therefore one strBehaviors array.
	 */
	private static AppSettings mInstance = null;
	
	// Current list of behaviors supported
	private String []strBehaviors = {
			b_link_open_with, 
			b_undated, 
			b_nothumb, 
			b_noimage, 
			b_noimagelinks,
			b_productid,
			b_tc_about_enabled,
			b_tc_link,
			b_ugc_enabled,
			b_ugc_email,
			b_match_app_button,
			b_match_app_button_launch,
			b_match_app_button_url,
			
			b_ads_provider,
			b_ads_allowclose,
			b_ads_articles_allowclose,
			b_ads_articles_show,
			b_ads_articles_show_every,
			b_ads_articles_show_offset,
			b_ads_articles_show_max,
			b_ads_show_list_top_fixed,
			b_ads_show_list_bottom_fixed,
			b_ads_show_list_top_inline,
			b_ads_show_list_bottom_inline,
			b_ads_show_homescreen_top_fixed,
			b_ads_show_homescreen_bottom_fixed,
			b_ads_show_homescreen_top_inline,
			b_ads_show_homescreen_bottom_inline,
			b_ads_description_show,
			b_ads_fullstory_show,
			b_ads_interstitials_splash_enabled,
			b_ads_interstitials_splash_interval,
            b_ads_interstitials_photo_viewer_enabled,
            b_ads_interstitials_photo_viewer_offset_initial,
            b_ads_interstitials_photo_viewer_offset,
            b_ads_interstitials_articles_enabled,
            b_ads_interstitials_articles_offset_initial,
            b_ads_interstitials_articles_offset,
			b_ads_show_top,
			b_ads_show_detail_top_fixed,
			b_ads_show_detail_bottom_fixed,
			b_ads_show_detail_top_inline,
			b_ads_show_detail_bottom_inline,
			b_ads_auto_refresh_interval,
			b_ads_min_refresh_interval,
			b_ads_send_location,
			b_ads_brand_keywords,
			b_ads_itemview_provider,
			b_ads_details_provider,
			b_admarvel_siteid,
			b_yoc_siteid,
			b_dfp_networkcode,
			b_dfp_adunit,
			b_admarvel_partnerid,
			b_rhythm_interstitial_siteid,
			b_nexage_mediation_url,
			b_nexage_siteid,
			b_admob_cofilter,
			b_admob_partnerid,
			b_xad_partnerid,
			b_greystripe_siteid,
			b_flurry_partnerid,
			
			b_upgrade_clear_cache,
			b_upgrade_reset_user,
			b_items_viewer,
			b_story_detail_layout,
			b_update_markup_enabled,
			
			"share_email",
			"share_facebook",
			"share_twitter",
			"share_messaging",
			
			"res_config",
			"sharing",
	};
	
	/**
	 * Protected so ordinary callers go through getInstance instead of building their own copies.
	 */
	protected AppSettings()
	{
	}
	
	public static AppSettings getInstance()
	{
		// The null check and the assignment both sit inside the lock, so two threads making the
		// first call at once cannot each create an instance.
		synchronized(csLock){
			if (mInstance == null)
				mInstance = new AppSettings();
		}
		return mInstance;
	}
	
	/**
	 * Stores server-sent behavior attributes. For each name in strBehaviors, a non-empty attribute
	 * is written to the private file under that name; an absent or empty one instead starts a scan
	 * of indexed attributes name_0, name_1 and so on, each aimed at one bookmark. A name missing
	 * from the attributes leaves its earlier stored value in place, since the editor only puts and
	 * never removes keys.
	 */
	public void handleBehaviorAttributes(GroupDataCache cache, Attributes atts)
	{
		// With no context the whole method does nothing: neither global values nor bookmark values
		// are applied.
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			
			// Values for every name are gathered in one editor and written by the single commit
			// after the loop.
			for (String name : strBehaviors) {
				String value = atts.getValue(name);
				// An empty attribute counts as missing, so a global value cannot be cleared to ""
				// through this path; the indexed scan runs instead.
				if (value == null || value.length() <= 0) {
					int index = 0;
					String behaviorname;
					// The scan stops at the first index whose attribute is missing: with name_0
					// and name_2 present but no name_1, name_2 is never read.
					do {
						behaviorname = name + "_" + index;
						value = atts.getValue(behaviorname);
						index += 1;
						// A value with no comma is ignored, but since it is non-null the scan goes
						// on to the next index.
						if (value != null && value.contains(",")) {
							// split drops trailing empty strings and splits at every comma, so
							// "path,v" gives two parts, "path," gives one and "a,b,c" gives three;
							// only the two-part form is applied.
							String []pair = value.split(",");
							if (pair.length == 2) {
								String path = pair[0];
								// The first part is a bookmark path resolved through the cache; an
								// empty id means no bookmark matched, and the pair is dropped.
								String bookmarkid = cache.getBookmarkIdFromPath(path);
								if (bookmarkid.length() > 0) {
									// value now holds the second part, which is non-null, so the
									// do-while keeps going to the next index after this pair.
									value = pair[1];
									Bookmark b = cache.getBookmarkById(bookmarkid);
									if (b != null) {
										Diagnostics.e(TAG, "Bookmark behavior id=" + bookmarkid + " " + name + "=" + value);
										// A per-bookmark value is set only on the Bookmark object,
										// not in preferences, and the global key for this name is
										// left as it was.
										b.setProperty(name, value);
									}
								}
							}
						}
					} while (value != null);
				} else {
					Diagnostics.i(TAG, name + "=" + value);
					// Stored under the behavior name itself, so the typed getters and getBehavior
					// read it back with the same key.
					editor.putString(name, value);
				}
			}
			// If an exception escapes the loop, this commit is never reached and none of the
			// gathered global values are written.
			editor.commit();
		}
	}
	
	/**
	 * true stores 0, so the next isCatalogExpired call sees an elapsed time far above the 23-hour
	 * limit; false stamps the current time and restarts the window.
	 */
	public void setCatalogExpired(boolean bExpired)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
 		if (bExpired) {
			editor.putLong(LAST_CATALOG_REQUEST, 0);
		}
		else {
			//Save the Catalog Request Date/Time
			Date date = new Date();
			editor.putLong(LAST_CATALOG_REQUEST, date.getTime());
		}
			editor.commit();
		}
	}
	
	/**
	 * Reports expiry only when edit_favorites_usage is neither "always" nor "never"; for those two
	 * values, or with no context, it returns false. A true result also stamps the current time, so
	 * an immediate second call returns false and callers must act on the first true.
	 */
	public boolean isCatalogExpired()
	{
		boolean bExpired = false;
		//Only check if the Edit Favorites Usage setting is within a period of time
		if (!Configuration.edit_favorites_usage().equals("always") && !Configuration.edit_favorites_usage().equals("never")) {
			Context context = Configuration.getApplicationContext();
			if (context != null) {
				SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing key reads as 0, so a first run with a qualifying usage setting counts as
		// expired.
		long lastupdate = settings.getLong(LAST_CATALOG_REQUEST, 0);
				Date now = new Date();
				long nowLong = now.getTime();
		// Example: stored 1,000,000 and now 83,800,001 gives 82,800,001 ms, above 82,800,000, so
		// expired; a difference of exactly 82,800,000 is not expired.
		if ((nowLong - lastupdate) > CATALOG_CACHE_MS) {
			// the catalog has expired, rebuild it.
			bExpired = true;
		}
		
		if (bExpired) {
			// update the last catalog request time
					SharedPreferences.Editor editor = settings.edit();
			// Stamping here makes the check fire once per window instead of on every call after
			// expiry.
			editor.putLong(LAST_CATALOG_REQUEST, nowLong);
					editor.commit();
				}
			}
		}
		return bExpired;
	}
	
	/**
	 * A stored "1" gives true and any other non-empty value gives false; only an empty value or no
	 * context falls back to Configuration.
	 */
	public boolean getUserGeneratedContentEnabled()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = prefs.getString(b_ugc_enabled, "");
			if (value.length() > 0) {
				return value.equals("1");
			}
		
		}
		return Configuration.userGeneratedContentEnabled();
	}
	
	/**
	 * Returns the stored email when non-empty; otherwise the Configuration email, also used when
	 * there is no context.
	 */
	public String getUserGeneratedContentEmail()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String result = settings.getString(b_ugc_email, "");
			if (result.length() > 0)
				return result;
		}
		return Configuration.userGeneratedContentEmail();
	}

	/**
	 * Same lookup shape as the email getter, with the Configuration store URL as fallback.
	 */
	public String getStoreURL()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String result = settings.getString(b_store_url, "");
			if (result.length() > 0)
				return result;
		}
		return Configuration.storeUrl();
	}
	
	/**
	 * Unlike its neighbours this has no Configuration fallback: it returns "" when the product id
	 * is unset or there is no context.
	 */
	public String getProductid() 
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String result = settings.getString(b_productid, "");
			if (result.length() > 0)
				return result;
		}
		return "";
	}
	
	/**
	 * The stored form is always the "-1," prefix followed by value, so an empty value stores just
	 * "-1,", the same as the unset default.
	 */
	public void setRootToken(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(ROOTTOKEN, EMPTY_TOKEN + value);
			editor.commit();
		}
	}
	
	/**
	 * Three shapes reach callers: "-1," plus a token, the bare "-1," when never set, and "" when
	 * there is no context.
	 */
	public String getRootToken()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			return settings.getString(ROOTTOKEN, EMPTY_TOKEN);
		}
		else {
			return "";
		}
	}
	
	/**
	 * Stores the string exactly as given, under the key named by USER_AUTHORIZED.
	 */
	public void setUserAuthorized(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(USER_AUTHORIZED, value);
			editor.commit();
		}
	}
	
	/**
	 * "0" is returned both when the key is unset and when there is no context.
	 */
	public String getUserAuthorized()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			return settings.getString(USER_AUTHORIZED, "0");
		}
		else {
			return "0";
		}
	}
	
	/**
	 * Copies Configuration.getDistribution() into the private file on first read and returns the
	 * copy afterwards, so a later change in Configuration is not seen while a non-empty copy is
	 * stored. If Configuration yields an empty string, the copy stays empty and the lookup repeats
	 * on every call.
	 */
	public String getDistribution()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String result = settings.getString(distribution, "");
			if (result.length() == 0) {
				SharedPreferences.Editor editor = settings.edit();
				result = Configuration.getDistribution();
				editor.putString(distribution, result);
				editor.commit();
			}
			return result;
		}
		else
			return Configuration.getDistribution();
	}

	/**
	 * Resolves the carrier once and caches it: a non-empty cached value is returned at once;
	 * otherwise the operator name is matched against the comma-separated supported list, the
	 * Configuration carrier serves as fallback, and the result is stored. With no context nothing
	 * is matched or stored, and the Configuration carrier is returned.
	 */
	public String getCarrier()
	{
		String carrier_found = Configuration.carrier();
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String result = settings.getString(carrier, "");
			if (result.length() > 0)
				return result;
			SharedPreferences.Editor editor = settings.edit();
			// The supported list comes from Configuration as one comma-separated string; entries
			// are used as given, without trimming.
			String carriers_supported[] = Configuration.carriers_supported().split(",");
			if (carriers_supported.length > 0) {
				// Example: an operator name "AT&T" becomes "att" and "T-Mobile" becomes "tmobile".
				// Matching below is a substring test against this lower-case form, so supported
				// entries only match if they are lower case and have no dashes or ampersands.
				String operator = Configuration.getOperatorName().toLowerCase().replace("-", "").replace("&", ""); // removing dashes and ampersands from the operator name
				// Only this exact short name is rewritten, to the fuller name, so the substring
				// test can find a supported entry that spells the name out.
				if (operator.equals("vzw"))
					operator = "verizon";
				// The first supported entry contained in the operator name wins, so list order
				// decides between entries that overlap.
				for (String c : carriers_supported) {
					if (operator.indexOf(c) != -1) {
						carrier_found = c;
						break;
					}
				}
			}
			// The fallback is stored as well, so an operator that matched nothing is not checked
			// again on later calls unless the stored value is empty.
			editor.putString(carrier, carrier_found);
			editor.commit();
		}
		return carrier_found;
	}
	
	/**
	 * Returns the stored layout number. When none is stored, Configuration's default is written as
	 * a string and returned, so later calls read the stored copy even if Configuration changes.
	 */
	public int navigator_layout()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_navigator_layout, "");
			if (value.length() > 0)
				return Utils.ParseInteger(value);
			set_navigator_layout(Integer.toString(Configuration.navigator_layout()));
		}
		return Configuration.navigator_layout();
	}

	/**
	 * Stores the string without checking it; navigator_layout parses it on each read.
	 */
	public void set_navigator_layout(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(b_navigator_layout, value);
			editor.commit();
		}
	}
	
	/**
	 * Maps the stored value: "headline" gives 12, "default" gives
	 * Configuration.newsitems_layout(), and a value whose parse is above zero gives that number.
	 * Empty, "0" and anything else are overwritten with Configuration.itemsviewer_layout(), which
	 * is returned. The named forms are not stored as numbers, so "default" follows later changes
	 * to the news-items layout.
	 */
	public int itemsviewer_layout()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_items_viewer, "");
			if (value.length() > 0 && value.equals("0") == false) {
				if (value.equals("headline"))
					return 12;
				else if (value.equals("default"))
					return Configuration.newsitems_layout();
				else if (Utils.ParseInteger(value) > 0)
					return Utils.ParseInteger(value);
			}
			// Replaces even a server-sent value that did not map, so the next call reads the
			// default from storage, as long as that default is above zero.
			set_itemsviewer_layout(Integer.toString(Configuration.itemsviewer_layout()));
		}
		return Configuration.itemsviewer_layout();
	}

	public void set_itemsviewer_layout(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(b_items_viewer, value);
			editor.commit();
		}
	}
	
	/**
	 * Same pattern as navigator_layout: stored string parsed when present, otherwise the
	 * Configuration default is stored and returned.
	 */
	public int detailviewer_layout()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_story_detail_layout, "");
			if (value.length() > 0)
				return Utils.ParseInteger(value);
			set_detailviewer_layout(Integer.toString(Configuration.detailviewer_layout()));
		}
		return Configuration.detailviewer_layout();
	}

	/**
	 * Stores the string without checking it; detailviewer_layout parses it on each read.
	 */
	public void set_detailviewer_layout(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(b_story_detail_layout, value);
			editor.commit();
		}
	}
	
	/**
	 * Stored "1" gives true, other non-empty values false, and empty or no context defers to
	 * Configuration.
	 */
	public boolean update_markup_enabled()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_update_markup_enabled, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.update_markup_enabled();
	}
	
	/**
	 * Stored provider name when non-empty; otherwise Configuration's default ad method.
	 */
	public String ads_provider()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String result = settings.getString(b_ads_provider, "");
			if (result.length() > 0)
				return result;
		}
		return Configuration.default_ad_method();
	}

	/**
	 * Same lookup as ads_provider, with the item-view provider from Configuration as fallback.
	 */
	public String ads_itemview_provider()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String result = settings.getString(b_ads_itemview_provider, "");
			if (result.length() > 0)
				return result;
		}
		return Configuration.ads_itemview_provider();
	}
	
	/**
	 * Same lookup, with the details provider from Configuration as fallback.
	 */
	public String ads_details_provider()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String result = settings.getString(b_ads_details_provider, "");
			if (result.length() > 0)
				return result;
		}
		return Configuration.ads_details_provider();
	}
	
	/**
	 * Stored "1" means clear the cache on upgrade; any other non-empty value means do not, and
	 * empty defers to Configuration.
	 */
	public boolean upgrade_clear_cache()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_upgrade_clear_cache, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.upgrade_clear_cache();
	}
	
	/**
	 * Same "1" rule as upgrade_clear_cache, applied to resetting the user on upgrade.
	 */
	public boolean upgrade_reset_user()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_upgrade_reset_user, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.upgrade_reset_user();
	}
	
	/**
	 * A non-empty value other than the three known names maps to 0, the same result as "modal",
	 * without asking Configuration; only an empty value or no context uses
	 * Configuration.link_open_with().
	 */
	public int link_open_with()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_link_open_with, "");
			if (value.length() > 0) {
				// 0 = modal, 1 = browser, 2 = frame
				if (value.equals("modal"))
					return 0;
				else if (value.equals("browser"))
					return 1;
				else if (value.equals("frame"))
					return 2;
				else
					return 0;	
			}
		}
		return Configuration.link_open_with();
	}
	
	/**
	 * Boolean behavior with the usual rule: stored "1" true, other non-empty false, empty or no
	 * context from Configuration.
	 */
	public boolean undated()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_undated, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.undated();
	}
	
	/**
	 * Same "1" rule, with Configuration.noimage() as fallback.
	 */
	public boolean noimage()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_noimage, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.noimage();
	}

	/**
	 * Same "1" rule, with Configuration.noimagelinks() as fallback.
	 */
	public boolean noimagelinks()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_noimagelinks, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.noimagelinks();
	}

	/**
	 * Same "1" rule, with Configuration.nothumb() as fallback.
	 */
	public boolean nothumb()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_nothumb, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.nothumb();
	}
	
	/**
	 * Read through Configuration.getProperty keyed by bookmark id, not from this class's
	 * preferences; true only when the property is exactly "1".
	 */
	public boolean ads_interstitials_splash_enabled(String bookmarkId) {
        return Configuration.getProperty(b_ads_interstitials_splash_enabled, bookmarkId).equals("1");
    }
    
    /**
     * Check the "ads_interstitials_splash_interval" in the BookmarkId.
     * 
     * @param bookmarkId
     * @return int
     */
    public int ads_interstitials_splash_interval(String bookmarkId) {
    	
    	// Also read through Configuration by bookmark id; no preference lookup is involved.
    	int returnValue = Configuration.getPropertyInt(b_ads_interstitials_splash_interval, bookmarkId);
    	
    	return returnValue;
    }
    
    /**
     * Millisecond timestamp kept in the default preferences under a literal key; 0 when never
     * stored or when there is no context.
     */
    public long getInterstitialsSplashLastShown() {
        
    	Context context = Configuration.getApplicationContext();
        long result = 0;
        if (context != null) {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            result = mPrefs.getLong("ad_splash_last_shown", 0);
        }    
        return result;
    }

    /**
     * Writes to the same literal key as the getter, so the two must change together.
     */
    public void setInterstitialsSplashLastShown(long timestamp) {
        
        Context context = Configuration.getApplicationContext();
        if (context != null) {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putLong("ad_splash_last_shown", timestamp);
            editor.commit();
        }
    }
    /**
     * The viewer argument only picks which key to read: ARTICLES gives the article key and any
     * other value the photo-viewer key; true only for "1".
     */
    public boolean ads_interstitials_viewer_enabled(int viewer, String bookmarkId) {
        return Configuration.getProperty(viewer == AD_INTERSTITIAL_ARTICLES ? b_ads_interstitials_articles_enabled : b_ads_interstitials_photo_viewer_enabled, bookmarkId).equals("1");
    }
    
    /**
     * Check the "ads_interstitials_[articles|photo_viewer]_offset_initial" property.
     * Return: initial offset
     * 
     * @param viewer
     * @param bookmarkId
     * @return
     */
    public int ads_interstitials_viewer_offset_initial(int viewer, String bookmarkId) {
        // As in the enabled check, any viewer other than AD_INTERSTITIAL_ARTICLES reads the
        // photo-viewer key.
        return Configuration.getPropertyInt(viewer == AD_INTERSTITIAL_ARTICLES ? b_ads_interstitials_articles_offset_initial : b_ads_interstitials_photo_viewer_offset_initial, bookmarkId);
    }
    
    /**
     * Check the "ads_interstitials_[articles|photo_viewer]_offset" property.
     * Return: offset value
     * 
     * @param viewer
     * @param bookmarkId
     * @return
     */
    public int ads_interstitials_viewer_offset(int viewer, String bookmarkId) {
        return Configuration.getPropertyInt(viewer == AD_INTERSTITIAL_ARTICLES ? b_ads_interstitials_articles_offset : b_ads_interstitials_photo_viewer_offset, bookmarkId);
    }    
    
	/**
	 * Unlike most getters here, an empty value or no context gives false rather than a
	 * Configuration value.
	 */
	public boolean ads_allowclose()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_allowclose, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;	
		}
		return false;
	}

	/**
	 * Same as ads_allowclose: only a stored "1" gives true, and there is no Configuration
	 * fallback.
	 */
	public boolean ads_articles_allowclose()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_articles_allowclose, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;	
		}
		return false;
	}

	/**
	 * The stored string is parsed with Utils.ParseInteger; an unset value or no context uses the
	 * Configuration interval.
	 */
	public int ads_auto_refresh_interval()
	{
        Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_auto_refresh_interval, "");
			if (value.length() > 0)
				return Utils.ParseInteger(value);	
		}
		return Configuration.ads_auto_refresh_interval();
	}

	/**
	 * Same parse-or-fallback pattern, for the minimum interval.
	 */
	public int ads_min_refresh_interval()
	{
        Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_min_refresh_interval, "");
			if (value.length() > 0)
				return Utils.ParseInteger(value);	
		}
		return Configuration.ads_min_refresh_interval();
	}
	
	/**
	 * Same parse-or-fallback pattern; the spacing value comes from the server when it is set.
	 */
	public int ads_articles_show_every()
	{
        Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_articles_show_every, "");
			if (value.length() > 0)
				return Utils.ParseInteger(value);	
		}
		return Configuration.ads_articles_show_every();
	}
	
	/**
	 * Same parse-or-fallback pattern, for the offset of the first article ad.
	 */
	public int ads_articles_show_offset()
	{
        Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_articles_show_offset, "");
			if (value.length() > 0)
				return Utils.ParseInteger(value);	
		}
		return Configuration.ads_articles_show_offset();
	}
	
	/**
	 * Same parse-or-fallback pattern, for the maximum article ad count.
	 */
	public int ads_articles_show_max()
	{
        Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_articles_show_max, "");
			if (value.length() > 0)
				return Utils.ParseInteger(value);	
		}
		return Configuration.ads_articles_show_max();
	}

	/**
	 * Stored "1" true, other non-empty false, otherwise Configuration.
	 */
	public boolean ads_articles_show()
	{
        Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_articles_show, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;	
		}
		return Configuration.ads_articles_show();
	}

	/**
	 * Placement flags from here down share the rule: stored "1" true, other non-empty false, empty
	 * or no context from the same-named Configuration value.
	 */
	public boolean ads_show_list_top_inline()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_show_list_top_inline, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.ads_show_list_top_inline();
	}

	/**
	 * Same placement rule, list bottom inline.
	 */
	public boolean ads_show_list_bottom_inline()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_show_list_bottom_inline, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.ads_show_list_bottom_inline();
	}
	
	/**
	 * Same placement rule, list top fixed.
	 */
	public boolean ads_show_list_top_fixed()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_show_list_top_fixed, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.ads_show_list_top_fixed();
	}

	/**
	 * Same placement rule, list bottom fixed.
	 */
	public boolean ads_show_list_bottom_fixed()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_show_list_bottom_fixed, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.ads_show_list_bottom_fixed();
	}

	/**
	 * Same "1" rule for showing ads in descriptions.
	 */
	public boolean ads_description_show()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_description_show, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.ads_description_show();
	}
	
	/**
	 * Same "1" rule for showing ads in full stories.
	 */
	public boolean ads_fullstory_show()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_fullstory_show, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.ads_fullstory_show();
	}

	/**
	 * Same "1" rule for the top ad.
	 */
	public boolean ads_show_top()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_show_top, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.ads_show_top();
	}

	/**
	 * Same placement rule, detail top fixed.
	 */
	public boolean ads_show_detail_top_fixed()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_show_detail_top_fixed, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.ads_show_detail_top_fixed();
	}

	/**
	 * Same placement rule, detail bottom fixed.
	 */
	public boolean ads_show_detail_bottom_fixed()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_show_detail_bottom_fixed, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.ads_show_detail_bottom_fixed();
	}
	
	/**
	 * Same placement rule, detail top inline.
	 */
	public boolean ads_show_detail_top_inline()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_show_detail_top_inline, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.ads_show_detail_top_inline();
	}

	/**
	 * Same placement rule, detail bottom inline.
	 */
	public boolean ads_show_detail_bottom_inline()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_show_detail_bottom_inline, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.ads_show_detail_bottom_inline();
	}

	/**
	 * Same placement rule, home screen top fixed.
	 */
	public boolean ads_show_homescreen_top_fixed()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_show_homescreen_top_fixed, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.ads_show_homescreen_top_fixed();
	}

	/**
	 * Same placement rule, home screen bottom fixed.
	 */
	public boolean ads_show_homescreen_bottom_fixed()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_show_homescreen_bottom_fixed, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.ads_show_homescreen_bottom_fixed();
	}
	
	/**
	 * Same placement rule, home screen top inline.
	 */
	public boolean ads_show_homescreen_top_inline()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_show_homescreen_top_inline, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.ads_show_homescreen_top_inline();
	}

	/**
	 * Same placement rule, home screen bottom inline.
	 */
	public boolean ads_show_homescreen_bottom_inline()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_show_homescreen_bottom_inline, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.ads_show_homescreen_bottom_inline();
	}
	
	/**
	 * Same "1" rule for sending location with ad requests.
	 */
	public boolean ads_send_location()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString(b_ads_send_location, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.ads_send_location();
	}
	
	/**
	 * Ad network ids from here on return the stored string when non-empty and the same-named
	 * Configuration value otherwise.
	 */
	public String admarvel_siteid()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String result = settings.getString(b_admarvel_siteid, "");
			if (result.length() > 0)
				return result;
		}
		return Configuration.admarvel_siteid();
	}
	
	/**
	 * Keywords come back as one stored string, unsplit.
	 */
	public String ads_brand_keywords()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String result = settings.getString(b_ads_brand_keywords, "");
			if (result.length() > 0)
				return result;
		}
		return Configuration.ads_brand_keywords();
	}
	
	public String rhythm_interstitial_siteid()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String result = settings.getString(b_rhythm_interstitial_siteid, "");
			if (result.length() > 0)
				return result;
		}
		return Configuration.rhythm_interstitial_siteid();
	}

	public String admarvel_partnerid()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String result = settings.getString(b_admarvel_partnerid, "");
			if (result.length() > 0)
				return result;
		}
		return Configuration.admarvel_partnerid();
	}
	
	public String nexage_siteid()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String result = settings.getString(b_nexage_siteid, "");
			if (result.length() > 0)
				return result;
		}
		return Configuration.nexage_siteid();
	}

	public String nexage_mediation_url()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String result = settings.getString(b_nexage_mediation_url, "");
			if (result.length() > 0)
				return result;
		}
		return Configuration.nexage_mediation_url();
	}

	public String xad_partnerid()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String result = settings.getString(b_xad_partnerid, "");
			if (result.length() > 0)
				return result;
		}
		return Configuration.xad_partnerid();
	}

	public String admob_partnerid()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String result = settings.getString(b_admob_partnerid, "");
			if (result.length() > 0)
				return result;
		}
		return Configuration.admob_partnerid();
	}
	
	public String admob_co_filter()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String result = settings.getString(b_admob_cofilter, "");
			if (result.length() > 0)
				return result;
		}
		return Configuration.admob_co_filter();
	}

	public String yoc_siteid()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String result = settings.getString(b_yoc_siteid, "");
			if (result.length() > 0)
				return result;
		}
		return Configuration.yoc_siteid();
	}

    public String yoc_formatid()
    {
        Context context = Configuration.getApplicationContext();
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String result = settings.getString(b_yoc_formatid, "");
            if (result.length() > 0)
                return result;
        }
        return Configuration.yoc_formatid();
    }

    public String yoc_pageid()
    {
        Context context = Configuration.getApplicationContext();
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String result = settings.getString(b_yoc_pageid, "");
            if (result.length() > 0)
                return result;
        }
        return Configuration.yoc_pageid();
    }
    
	/**
	 * The fallback is Configuration's site-id getter, not one named after network code, so the two
	 * names differ for the same value.
	 */
	public String dfp_networkcode()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String result = settings.getString(b_dfp_networkcode, "");
			if (result.length() > 0)
				return result;
		}
		return Configuration.dfp_siteid();
	}

	/**
	 * Stored ad unit when non-empty; otherwise the Configuration ad unit.
	 */
	public String dfp_adunit()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String result = settings.getString(b_dfp_adunit, "");
			if (result.length() > 0)
				return result;
		}
		return Configuration.dfp_adunit();
	}

	public String flurry_partnerid()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String result = settings.getString(b_flurry_partnerid, "");
			if (result.length() > 0)
				return result;
		}
		return Configuration.flurry_partnerid();
	}

	/**
	 * Stored in the private file; getTopBookmark returns "" until this is called.
	 */
	public void setTopBookmark(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(TOPBOOKMARK, value);
			editor.commit();
		}
	}
	
	public String getTopBookmark()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			return settings.getString(TOPBOOKMARK, "");
		}
		else {
			return "";
		}
	}
	
	/**
	 * Stored in the private file next to the top bookmark; "" until set.
	 */
	public void setTopTab(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(TOPTAB, value);
			editor.commit();
		}
	}
	
	public String getTopTab()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			return settings.getString(TOPTAB, "");
		}
		else {
			return "";
		}
	}
	
	/**
	 * Kept as a string in the default preferences and parsed on read; "14.0" when unset and 14
	 * when there is no context.
	 */
	public float getTextSize()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
        	SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        	return Utils.ParseFloat(mPrefs.getString(TEXTSIZE, "14.0"));
		}
		else {
			return 14.f;
		}
	}
	
	/**
	 * Stores the text as given, without checking that it parses as a float.
	 */
	public void setTextSize(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(TEXTSIZE, value);
			editor.commit();
		}
	}

	/**
	 * Float.toString(16f) stores "16.0", which getTextSize parses back to 16.
	 */
	public void setTextSize(float value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(TEXTSIZE, Float.toString(value));
			editor.commit();
		}
	}
	
	/**
	 * 0 when never toggled or with no context.
	 */
	public int getMarketChangeMode()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			return mPrefs.getInt(CHANGEMODE, 0);
		}
		else {
			return 0;
		}
	}
	
	/**
	 * Flips the stored mode: 0 becomes 1, and any non-zero value becomes 0, so two calls return to
	 * the start.
	 */
	public void setMarketChangeMode()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			int value = mPrefs.getInt(CHANGEMODE, 0);
			value = value == 0 ? 1 : 0;
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt(CHANGEMODE, value);
			editor.commit();
		}
	}

	/**
	 * Starts from the Configuration property and lets a default-preferences string override it;
	 * both are strings, parsed only at the end.
	 */
	public int getNumStories()
	{
		String value = Configuration.getProperty(max_items);
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			value = mPrefs.getString(max_items, value);
		}
		return Utils.ParseInteger(value);
	}
	
	/**
	 * Stored as a string because getNumStories reads it with getString.
	 */
	public void setNumStories(int value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(max_items, Integer.toString(value));
			editor.commit();
		}
	}

	/**
	 * Compares the saved version with the current one. With no context the saved value stays "",
	 * so the result is true unless the current version is itself empty.
	 */
	public boolean isUpgrade()
	{
		Context context = Configuration.getApplicationContext();
		String saved = "";
		if (context != null) {
       		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			saved = mPrefs.getString(MPP_VERSION, "");
			if (saved.length() == 0) {
				// No saved version and no saved user is treated as a fresh install: the current
				// version is saved and false is returned. With no saved version but a user
				// present, "" differs from the current version, so that install counts as an
				// upgrade.
				if (getInstance().getUser().length() == 0) {
					saved = Configuration.getMppVersion();
					updateSavedVersion();
				}
			}
		}
		boolean bUpgrade = !saved.equals(Configuration.getMppVersion());
		return bUpgrade;
	}
	
	/**
	 * Until this is called after an upgrade, isUpgrade keeps returning true.
	 */
	public void updateSavedVersion()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(MPP_VERSION, Configuration.getMppVersion());
			editor.commit();
		}
	}
	
	/**
	 * false when the flag was never stored or there is no context.
	 */
	public boolean getAccountExists()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
	   		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	   		return mPrefs.getBoolean(DUPACCOUNT, false);
		}
		else {
			return false;
		}
	}
	
	public void setAccountExists(boolean value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean(DUPACCOUNT, value);
			editor.commit();
		}
	}
	
	/**
	 * A missing property gives false; only the exact "1" gives true.
	 */
	public boolean getUseUrbanAirshipPush()
	{
		String value = Configuration.getProperty("urbanairship_enabled");
		if (value != null)
			return value.equals("1");
		else
			return false;
	}

	/**
	 * Comes straight from Configuration properties, not from preferences.
	 */
	public String getUAproductionKey()
	{
		return Configuration.getProperty("urbanairship_key");
	}

	/**
	 * Also from Configuration properties, not from preferences.
	 */
	public String getUAproductionSecret()
	{
		return Configuration.getProperty("urbanairship_secret");
	}
	
	/**
	 * A fixed value, independent of any setting.
	 */
	public String getUAtransport()
	{
		return "helium";
	}
	
	/**
	 * false until setPushAlertsEnabled stores a value, and again after resetPushOptinShown.
	 */
	public boolean getPushAlertsEnabled()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
	   		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	   		return prefs.getBoolean(PUSH_ALERTS_ENABLED, false);
		}
		else {
			return false;
		}
	}

	public void setPushAlertsEnabled(boolean bEnabled)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(PUSH_ALERTS_ENABLED, bEnabled);
			editor.commit();
		}
	}
	
	/**
	 * false until setPushOptinShown runs; there is no setter for storing false.
	 */
	public boolean getPushOptinShown()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
	   		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	   		return prefs.getBoolean(PUSH_OPTIN_SHOWN, false);
		}
		else {
			return false;
		}
	}
	
	public void setPushOptinShown()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(PUSH_OPTIN_SHOWN, true);
			editor.commit();
		}
	}

	/**
	 * Removes both keys, so both push getters return false until set again.
	 */
	public void resetPushOptinShown()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(PUSH_OPTIN_SHOWN);
			editor.remove(PUSH_ALERTS_ENABLED);
			editor.commit();
		}
	}

	/**
	 * false when never accepted or with no context.
	 */
	public boolean getTermsConditionsAccepted()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
	   		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	   		return prefs.getBoolean(TC_ACCEPTED, false);
		}
		else {
			return false;
		}
	}

	public void setTermsConditionsAccepted()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(TC_ACCEPTED, true);
			editor.commit();
		}
	}

	/**
	 * Writes false instead of removing the key; the getter gives false either way.
	 */
	public void resetTermsConditionsAccepted()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(TC_ACCEPTED, false);
			editor.commit();
		}
	}

	/**
	 * Stored "1" true, other non-empty false, otherwise the Configuration flag.
	 */
	public boolean getTermsConditionsAboutEnabled()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = prefs.getString(b_tc_about_enabled, "");
			if (value.length() > 0)
				return value.equals("1") ? true : false;
		}
		return Configuration.termsConditionsAboutEnabled();
	}
	
	/**
	 * Stored link when non-empty; otherwise Configuration's link.
	 */
	public String getTermsConditionsLink()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String result = prefs.getString(b_tc_link, "");
			if (result.length() > 0)
				return result;
		}
		return Configuration.getTermsConditionsLink();
	}
	
	/**
	 * isUpgrade also reads this, treating an empty user as a fresh install.
	 */
	public String getUser()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
	   		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	   		return mPrefs.getString(USERNAME, "");
		}
		else {
			return "";
		}
	}
	
	public void setUser(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(USERNAME, value);
			editor.commit();
		}
	}

	/**
	 * "" when unset or with no context; stored exactly as given to setPassword.
	 */
	public String getPassword()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
	   		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	   		return mPrefs.getString(PASSWORD, "");
		}
		else {
			return "";
		}
	}
	
	public void setPassword(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(PASSWORD, value);
			editor.commit();
		}
	}
	
	/**
	 * "" when no token was stored or there is no context.
	 */
	public String getAuthToken()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
	   		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	   		return mPrefs.getString(AUTH_TOKEN, "");
		}
		else {
			return "";
		}
	}
	
	public void setAuthToken(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(AUTH_TOKEN, value);
			editor.commit();
		}
	}
	
	public String getAuthUser()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
	   		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	   		return mPrefs.getString(AUTH_USERNAME, "");
		}
		else {
			return "";
		}
	}
	
	public void setAuthUser(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(AUTH_USERNAME, value);
			editor.commit();
		}
	}

	public String getAuthPassword()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
	   		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	   		return mPrefs.getString(AUTH_PASSWORD, "");
		}
		else {
			return "";
		}
	}
	
	public void setAuthPassword(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(AUTH_PASSWORD, value);
			editor.commit();
		}
	}

	/**
	 * Defaults to "0" when unset but to "" with no context, so callers comparing with "0" see the
	 * two cases differently.
	 */
	public String getAuthWL()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
	   		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	   		return mPrefs.getString(AUTH_WL, "0");
		}
		else {
			return "";
		}
	}
	
	public void setAuthWL(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(AUTH_WL, value);
			editor.commit();
		}
	}
	
	/**
	 * The sharing getters are static and read the private file: any non-empty value other than the
	 * exact "disable" enables the feature, and an empty value or no context defers to
	 * Configuration.
	 */
	public static boolean deliciousEnabled()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString("share_delicious", "");
			if (value.length() > 0)
				return value.equals("disable") ? false : true;
		}
		return Configuration.deliciousEnabled();
	}
	
	/**
	 * Same "disable" rule as the first sharing getter.
	 */
	public static boolean faceBookEnabled()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString("share_facebook", "");
			if (value.length() > 0)
				return value.equals("disable") ? false : true;
		}
		return Configuration.faceBookEnabled();
	}
	
	/**
	 * Same "disable" rule; empty defers to Configuration.
	 */
	public static boolean emailEnabled()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString("share_email", "");
			if (value.length() > 0)
				return value.equals("disable") ? false : true;
		}
		return Configuration.emailEnabled();
	}
	
	/**
	 * Same "disable" rule; empty defers to Configuration.
	 */
	public static boolean twitterEnabled()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString("share_twitter", "");
			if (value.length() > 0)
				return value.equals("disable") ? false : true;
		}
		return Configuration.twitterEnabled();
	}
	
	/**
	 * Same "disable" rule; empty defers to Configuration.
	 */
	public static boolean messagingEnabled()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String value = settings.getString("share_messaging", "");
			if (value.length() > 0)
				return value.equals("disable") ? false : true;
		}
		return Configuration.messagingEnabled();
	}
	
	/**
	 * Default-preferences string, "" when unset or with no context.
	 */
	public String getTwitterUser()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
	   		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	   		return mPrefs.getString(TUSERNAME, "");
		}
		else {
			return "";
		}
	}
	
	public String getTwitterPassword()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
	   		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	   		return mPrefs.getString(TPASSWORD, "");
		}
		else {
			return "";
		}
	}

	public void setTwitterUser(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(TUSERNAME, value);
			editor.commit();
		}
	}

	/**
	 * With Configuration's SDK flag on, the answer comes from a session-store class found by name,
	 * not from preferences: "1" when it reports a login and "" for every other outcome. With the
	 * flag off, the string stored by setFBSession is returned.
	 */
	public String getFBSession()
	{
		Context context = Configuration.getApplicationContext();
		try {
			if (Configuration.facebookSDKEnabled()) {
				// looked up by reflection so the facebook module stays optional
				Class<?> sessionStore = Class.forName("com.calvetro.facebook.SessionStore");
				if (sessionStore != null) {
					Object isLoggedIn = null;
					// getMethods lists public methods, inherited ones included; the first named
					// loggedIn is invoked statically with the context as its only argument. A
					// missing class, a wrong signature or a throwing method all land in the catch,
					// which returns "".
					Method []methods = sessionStore.getMethods();
					for (Method m : methods) {
						if (m.getName().equals("loggedIn")) {
							isLoggedIn = m.invoke(null, new Object[] {context});
							break;
						}
					}
					// instanceof already rejects null; a non-Boolean result or false falls through
					// to the final "" return.
					if (isLoggedIn != null && isLoggedIn instanceof Boolean) {
						if (((Boolean) isLoggedIn).booleanValue())
							return "1";
					}
				}
			}
			else {
		   		if (context != null) {
			   		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			   		return mPrefs.getString(FBSESSION, "");
				}
		   		else {
		   			return "";
		   		}
			}
    	} catch (Exception e1) {
			// The error is only logged; the method still returns "" below.
			Diagnostics.e(TAG, e1);
    	}
   		return "";
	}
	
	/**
	 * Only read back when the SDK flag is off.
	 */
	public void setFBSession(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(FBSESSION, value);
			editor.commit();
		}
	}

	/**
	 * "" when unset or with no context.
	 */
	public String getDUser()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
	   		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	   		return mPrefs.getString(DUSERNAME, "");
		}
		else {
			return "";
		}
	}
	
	public String getDPassword()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
	   		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	   		return mPrefs.getString(DPASSWORD, "");
		}
		else {
			return "";
		}
	}

	public void setDUser(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(DUSERNAME, value);
			editor.commit();
		}
	}
	
	public void setDPassword(String value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(DPASSWORD, value);
			editor.commit();
		}
	}

	/**
	 * true when never stored and with no context, so images download by default.
	 */
	public boolean getDownloadImages()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
	   		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	   		return mPrefs.getBoolean(THUMBNAILS, true);
		}
		else {
			return true;
		}
	}
	
	public void setDownloadImages(boolean value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean(THUMBNAILS, value);
			editor.commit();
		}
	}
	
	/**
	 * "always" and "never" fix the answer without reading storage; any other usage value reads the
	 * stored flag, which defaults to false.
	 */
	public boolean getIsBrowseable()
	{
		//Only check the stored value if the Edit Favorites Usage setting is within a period of time
		if (Configuration.edit_favorites_usage().equals("always")) 
			return true;
		else if (Configuration.edit_favorites_usage().equals("never"))
			return false;
		else {
			Context context = Configuration.getApplicationContext();
			if (context != null) {
		   		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		   		return mPrefs.getBoolean(BROWSEABLE, false);
			}
			else {
				// With no context the answer is true, unlike the false default used when the key
				// is simply unset.
				return true;
			}
		}
	}
	
	/**
	 * Only consulted when edit_favorites_usage is neither "always" nor "never".
	 */
	public void setIsBrowseable(boolean value)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean(BROWSEABLE, value);
			editor.commit();
		}
	}
	
	/**
	 * Each launch bumps the counter in the private file and restarts the session clock in the same
	 * commit; getSessionDuration and showRateIt read these values.
	 */
	public void incrementLaunchCount()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			int appLaunchCount = settings.getInt(APP_LAUNCH_COUNT, 0);
			appLaunchCount += 1;
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(APP_LAUNCH_COUNT, appLaunchCount);
			editor.putLong(SESSION_START, System.currentTimeMillis());
			editor.commit();
		}
	}

	/**
	 * Milliseconds since the last incrementLaunchCount; 0 when none is recorded, because the
	 * default start is now.
	 */
	public int getSessionDuration()
	{
		int duration = 0;
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			long now = System.currentTimeMillis();
			long start = settings.getLong(SESSION_START, now);
			// The long difference is cast to int, which wraps once it passes Integer.MAX_VALUE ms,
			// about 24.8 days.
			duration = (int) (now - start);
		}
		return duration;
	}
	
	/**
	 * Zeroes only the counter; the session start time is left as it was.
	 */
	public void resetLaunchCount()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(APP_LAUNCH_COUNT, 0);
			editor.commit();
		}
	}
	
	/**
	 * True exactly once per count: when the launch count equals the nonzero ratings count, the
	 * count is bumped past it so later calls stop matching until resetLaunchCount.
	 */
	public boolean showRateIt()
	{
		if (Configuration.rateItSupported()) {
			Context context = Configuration.getApplicationContext();
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			int appLaunchCount = settings.getInt(APP_LAUNCH_COUNT, 0);
			int ratings_count = Configuration.getRatingsDefaultCount();
			// Example: ratings count 5 and stored count 5 gives true and stores 6; later launches
			// raise it to 7, 8 and so on, which never match. A ratings count of 0 never shows.
			if (( appLaunchCount == ratings_count ) && (ratings_count != 0)) {
				appLaunchCount += 1;
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(APP_LAUNCH_COUNT, appLaunchCount);
				editor.commit();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the value of the diagnostics settings.
	 * 
	 * @return 	<code>True</code> if the client has enabled the diagnostics in the
	 * 			preferences or <code>False</code> otherwise.
	 */
	public boolean getDiagnosticsEnabled()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			return prefs.getBoolean(DIAGNOSTICS_ENABLED, false);
		} 
		else {
			return false;
		}		
	}

	/**
     * Allows user to set the state of the diagnostics settings.
     * 
     * @param value	<code>True</code> to enable the diagnostics in the
	 * 			preferences or <code>False</code> otherwise.
     */
	public void setDiagnosticsEnabled(boolean value) 
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean(DIAGNOSTICS_ENABLED, value);
			editor.commit();
		}
	}

	/**
	 * Returns the value of the diagnostics logging level set by the client.
	 * 
	 * @return 	The logging level; 1 by default, 6 by default for debug builds.
	 */
	public int getDiagnosticsLoglevel()
	{
		int defaultLevel = 1;
		if (Configuration.getDebugBuild())
			defaultLevel = 6; // higher default level for debug builds
	    Context context = Configuration.getApplicationContext();
	    if (context != null) {
	   		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	   		return mPrefs.getInt(DIAGNOSTICS_LOGLEVEL, defaultLevel);
		}
		else {
			return defaultLevel;
		}
	}

	/**
	 * Allows user to set the diagnostics logging level value.
	 * 
	 * @param value	The logging level.
	 */
	public void setDiagnosticsLoglevel(int value) 
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt(DIAGNOSTICS_LOGLEVEL, value);
			editor.commit();
		}
	}

	/**
	 * Returns the value of the diagnostics logging environment set by the client.
	 * 
	 * @return 	The logging environment; 0 by default.
	 */
	public int getDiagnosticsEnvironment()
	{
	    Context context = Configuration.getApplicationContext();
	    if (context != null) {
	   		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	   		return mPrefs.getInt(DIAGNOSTICS_ENVIRONMENT, 0);
		}
		else {
			return 0;
		}
	}

	/**
	 * Allows user to set the diagnostics logging environment value.
	 * 
	 * @param value	The logging environment.
	 */
	public void setDiagnosticsEnvironment(int value) 
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt(DIAGNOSTICS_ENVIRONMENT, value);
			editor.commit();
		}
	}
	
	public int getServerEnvironment()
	{
	    Context context = Configuration.getApplicationContext();
	    // With no context this 0 is returned without deriving anything.
	    int environment = 0;
	    if (context != null) {
	   		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	   		// -1 marks never set; any stored value of 0 or above is returned as is.
	   		environment = mPrefs.getInt(SERVER_ENVIRONMENT, -1);
			if (environment < 0) { // never been set, derive it from the base url
				String server = Configuration.getProperty("mpp-baseurl");
				environment = server != null && server.startsWith("http://live") ? 0 : 1;
			}
		}
		return environment;
	}

	public void setServerEnvironment(int value) 
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt(SERVER_ENVIRONMENT, value);
			editor.commit();
		}
	}
	
	/**
     * Returns the array of behaviors supported
     * 
     * 
     * @return  array of behaviors
     */
	public String[] getBehaviorsSupported()
	{
		// Returns the live array, not a copy, so changing an element changes which attributes
		// handleBehaviorAttributes reads.
		return strBehaviors;
	}
	
	/**
     * Returns the behavior value specified by behaviorName  
     * 
     * @param context 	The application context
     * @param behaviorName 	The name of the behavior to retrieve the behavior value of 
     * 
     * @return  Behavior Value or Empty String
     */
    public String getBehavior(Context context, String behaviorName) {
        // Uses the caller's context, with no null check and no Configuration fallback; "" when the
        // behavior was never stored globally.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(behaviorName, "");
    }
    
    public boolean getShowItemNotFoundDialog()
    {
    	// Comes from Configuration properties, not preferences; any value that parses to non-zero
    	// shows the dialog.
    	String value = Configuration.getProperty(SHOW_DIALOG_ITEM_NOT_FOUND);
    	return Utils.ParseInteger(value) != 0;
    }
    
	public void setShowImageCaptions(boolean value)
	{
		Diagnostics.i(TAG, "setShowImageCaptions = " + value);
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean(SHOW_IMAGE_CAPTIONS, value);
			editor.commit();
		}
	}
	
	/**
	 * true when never stored and with no context, so captions show by default.
	 */
	public boolean getShowImageCaptions()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
	   		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	   		return mPrefs.getBoolean(SHOW_IMAGE_CAPTIONS, true);
		}
		else {
			return true;
		}
	}

	/**
	 * Token and secret are kept under separate keys, so each setter must be called for a full
	 * pair.
	 */
	public void setTwitterOAuthToken(String accessToken)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(OAUTH_TWITTER_TOKEN, accessToken);
			editor.commit();
		}
	}

	public void setTwitterOAuthSecret(String accessSecret)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(OAUTH_TWITTER_SECRET, accessSecret);
			editor.commit();
		}
	}

	/**
	 * "" when unset or with no context; read from the same default preferences as the setter.
	 */
	public String getTwitterOAuthToken()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
	   		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	   		return mPrefs.getString(OAUTH_TWITTER_TOKEN, "");
		}
		else {
			return "";
		}
	}
	
	public String getTwitterOAuthSecret()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
	   		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	   		return mPrefs.getString(OAUTH_TWITTER_SECRET, "");
		}
		else {
			return "";
		}
	}

	/**
	 * Same two-key layout as the other token pair, stored in the default preferences.
	 */
	public void setFBOAuthToken(String accessToken)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(OAUTH_FB_TOKEN, accessToken);
			editor.commit();
		}
	}

	public void setFBOAuthSecret(String accessSecret)
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(OAUTH_FB_SECRET, accessSecret);
			editor.commit();
		}
	}

	/**
	 * "" when unset or with no context.
	 */
	public String getFBOAuthToken()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
	   		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	   		return mPrefs.getString(OAUTH_FB_TOKEN, "");
		}
		else {
			return "";
		}
	}
	
	public String getFBOAuthSecret()
	{
		Context context = Configuration.getApplicationContext();
		if (context != null) {
	   		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	   		return mPrefs.getString(OAUTH_FB_SECRET, "");
		}
		else {
			return "";
		}
	}
}
