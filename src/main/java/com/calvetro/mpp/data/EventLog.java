/*
 * Sends app analytics events to one of two backends: Flurry when a partner id was found at session
 * start, otherwise WebTrends when its collector was obtained. startSession must run first, because
 * every track call checks the static flurryId and wtEvent it sets; before that, events are tallied
 * but sent nowhere. Each trackEvent overload logs at diagnostics level 4, counts a pageview if the
 * name was registered through addPageViewEvent, then builds the shared parameter map and adds
 * event-specific keys. WebTrends exceptions are caught and logged, so callers never see a
 * reporting failure.
 */
package com.calvetro.mpp.data;

import android.content.Context;
import android.os.Build;

import com.flurry.android.FlurryAgent;
import com.calvetro.mpp.debug.Diagnostics;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.net.URLDecoder;
import java.util.HashMap;

public class EventLog {

	// CONSTANTS

	private static final String TAG = "EventLog";
	/**
	 * Configuration property key whose value fills the "brand" parameter in buildParameters.
	 */
	private static final String BRAND = "mpp-branding";

// Flurry/WebTrends meta-data
	private static final String app = "app";
	private static final String authenticated = "authenticated";
	private static final String author = "author";
	private static final String behavior = "screen-behavior";
	/**
	 * Holds the same key text as channelid, so a put under one replaces a put under the other in
	 * the same map.
	 */
	private static final String bookmarkid = "channelid";
	private static final String brand = "brand";
	private static final String catalogAction = "catalog-action";
	private static final String catalogAdded = "added";
	private static final String catalogConfig = "catalog-config";
	private static final String catalogRemoved = "removed";
	private static final String catalogTitle = "catalog-title";
	private static final String catalogType = "catalog-type";
	private static final String channelid = "channelid";
	private static final String contentSubscription = "content-subscription";
	private static final String contentType = "content-type";
	private static final String data = "data";
	private static final String device = "device";
	private static final String dist = "distribution";
	private static final String edition = "edition";
	private static final String eventCreated = "created";
	private static final String eventDescriptionImage = "image viewer";
	private static final String eventDescriptionVideo = "video viewer";
	private static final String eventDuplicate = "duplicate";
	private static final String eventSave = "save";
	private static final String eventShare = "share";
	private static final String eventView = "view";
	private static final String feedTitle = "feed-title";
	/**
	 * Media event type codes passed as the last argument of onMediaEvent, for finished and started
	 * playback.
	 */
	private static final String mediaEventTypeFinished = "f";
	private static final String mediaEventTypeStarted = "p";
	private static final String pathHome = "homescreen";
	private static final String phn = "phn";
	private static final String placement = "placement";
	private static final String platform = "platform";
	private static final String platformAndroid = "android";
	private static final String premium = "premium";
	private static final String shareService = "share-service";
	private static final String standard = "standard";
	private static final String subscription = "subscription";
	private static final String tablet = "tablet";
	private static final String title = "title";
	private static final String typeAbstract = "description";
	private static final String typeArticle = "article";
	private static final String typeArticles = "articles";
	private static final String typeFullStory = "fullstory";
	private static final String typePhoto = "photo gallery";
	private static final String typeVideo = "video";
	private static final String url = "url";
	private static final String user = "username";
	private static final String userCreate = "user-create";
	private static final String userCreateResult = "user-create-result";

	/**
	 * Empty means Flurry is off; set only by startSession and checked first by every track call.
	 */
	private static String flurryId = "";
	/**
	 * Created lazily; only the keys matter, and a tracked event name found here adds one to
	 * mPageViews.
	 */
	private static HashMap<String,Integer> pageviewEvents = null;
	/**
	 * Counts tracked events whose name is registered; trackAdEvent never changes it.
	 */
	private static int mPageViews = 0;

	public static void startSession(Context ctx) {
		flurryId = AppSettings.getInstance().flurry_partnerid();
		if (flurryId.length() > 0) {
	        FlurryAgent.onStartSession(ctx, flurryId);
	        FlurryAgent.setUserId(AppSettings.getInstance().getUser());
		}

		// A non-empty WebTrends state is the only switch that obtains the collector; nothing here
		// sets wtEvent back to null.
		if (Configuration.getWebtrendsState().length() > 0) {
			wtEvent = WebtrendsDataCollector.getInstance();
		}
	}

	public static void endSession(Context ctx) {

		// Ends a Flurry session only when a non-empty id was used to start one.
		if (flurryId.length() > 0) {
			FlurryAgent.onEndSession(ctx);
		}
	}

	/**
	 * Non-null means WebTrends reporting is active; only consulted when flurryId is empty.
	 */
	protected static WebtrendsDataCollector wtEvent = null;

	public static boolean webtrendsEnabled() {
		return (wtEvent != null);
	}

	/**
	 * Derives the WebTrends screen path from the reports string, falling back to the top tab, then
	 * to the home path. The result is never empty, but only the home fallback is sure to start
	 * with '/'.
	 */
	public static String getScreenPath() {

		String screenPath = ItemsDataCache.getInstance().getReports();

		// trim to selected bookmark or url title
		if (screenPath != null) {
			if (screenPath.length() > 0) {
				// Keeps the text after the last '=' and decodes it before the comma split, so
				// encoded commas also separate. Example: "x=a%2Cb" gives "a%2Cb", decodes to
				// "a,b", and the next step keeps "b".
				screenPath = URLDecoder.decode(screenPath.substring(screenPath.lastIndexOf('=') + 1,
						screenPath.length()));

				// capture last entry in comma delimited list
				screenPath = screenPath.substring(screenPath.lastIndexOf(',')+1, screenPath.length());
			}
			else {
				// Reached only for an empty reports string; a null one goes straight to the home
				// fallback.
				screenPath = AppSettings.getInstance().getTopTab();
			}
		}

		// if no bookmark selected, use home
		if (screenPath == null || screenPath.length() == 0) {
			// Also covers a null or empty top tab, or a reports string whose last segment is
			// empty.
			screenPath = "/" + pathHome;
		}

		return screenPath;
	}

	/**
	 * add an event to use to tally pageviews
	 */
	public static void addPageViewEvent(String pageviewEvent) {
		if (pageviewEvents == null) {
			pageviewEvents = new HashMap<String, Integer>();
		}

		// Re-adding a name just overwrites its entry, so a name never counts twice per event.
		pageviewEvents.put(pageviewEvent, 1);
	}

	/**
	 * number of tallied pageview events
	 */
	public static int getPageViewCount() {
		return mPageViews;
	}

	/**
	 * reset the pageview tally
	 */
	public static void resetPageViewCount() {
		mPageViews = 0;
	}

	/**
	 * Builds a new map per call, so the keys each event adds never leak into later events. The
	 * tablet key is present only in tablet layout; otherwise it is absent rather than "false".
	 */
	private static HashMap<String,String>buildParameters() {
		HashMap<String,String> param = new HashMap<String,String>();
		param.put(user, AppSettings.getInstance().getUser());
		param.put(dist, AppSettings.getInstance().getDistribution());
		param.put(brand, Configuration.getProperty(BRAND));
		param.put(platform, platformAndroid);
		param.put(device, Build.MODEL);
		param.put(phn, Configuration.getPhoneNumber());
		param.put(edition, Configuration.getEdition());

		if (Configuration.isTabletLayout()) {
			param.put(tablet, "true");
		}

		return param;
	}

	/**
	 * Does nothing when either argument is null; otherwise sets or replaces url, title and author.
	 */
	private static void addStoryDetail(HashMap<String,String>param, BaseItem item) {
		if (param != null) {
			if (item != null) {
				param.put(url, item.getItemLink());
				param.put(title, item.getTitle());
				param.put(author, item.getAuthor());
			}
		}
	}

	/*
	 * track an event that is not associated with a bookmark
	 */
	public static void trackEvent(String eventName) {
		if (Diagnostics.getInstance().isEnabled(4)) {
			Diagnostics.e(TAG, eventName);
		}
		
		// test if event triggers count of pageviews
		if (pageviewEvents != null) {
			if (pageviewEvents.containsKey(eventName)) {
				mPageViews++;
			}
		}
		
	    // Flurry takes precedence: when it is configured, WebTrends receives nothing even if its
	    // collector exists.
	    if (flurryId.length() > 0) {
	    	HashMap<String,String> param = buildParameters();
			FlurryAgent.onEvent(eventName, param);
			// Every Flurry event is also recorded as a Flurry page view.
			FlurryAgent.onPageView();
	    }
	    else if (webtrendsEnabled()) {
			HashMap<String,String> param = buildParameters();

			// "launchapp" sends nothing to WebTrends, though it is still tallied.
			if (!eventName.equals("launchapp")) {
				try {
					// "newuser" becomes a user-create custom event, with a result of "duplicate"
					// if an account already exists, else "created".
					if (eventName.compareTo("newuser") == 0) {
						if (AppSettings.getInstance().getAccountExists()) {
							param.put(userCreateResult, eventDuplicate);
						}
						else {
							param.put(userCreateResult, eventCreated);
						}
						
						wtEvent.onCustomEvent("/" + EventLog.userCreate, EventLog.userCreate, param);
					}
					else if (eventName.compareTo(EventLog.authenticated) == 0) {
						String pageInfo = AppSettings.getInstance().getUser();

						wtEvent.onConversionEvent("/" + EventLog.subscription,
										EventLog.subscription,
										EventLog.authenticated,
										param,
										EventLog.app,
										pageInfo);
					}
					else {
						// Any other event name is reported as an application start.
						wtEvent.onApplicationStart(eventName, param);
					}
				} catch (IllegalWebtrendsParameterValueException e) {
					Diagnostics.e("Metric Reporting", "onScreenView failed");
				} catch (Exception e) {
					Diagnostics.e("Metric Reporting", "general error while trying to report");
				}
			}
	    }
	}

	/*
	 * param bookmarkId The bookmark this event is associated with
	 */
	public static void trackEvent(String eventName, String bookmarkId) {
		if (Diagnostics.getInstance().isEnabled(4)) {
			Diagnostics.e(TAG, eventName + " " + bookmarkId);
		}

		// test if event triggers count of pageviews
		if (pageviewEvents != null) {
			if (pageviewEvents.containsKey(eventName)) {
				mPageViews++;
			}
		}

	    if (flurryId.length() > 0) {
	    	HashMap<String,String> param = buildParameters();
			// Flurry receives the bookmark id under the "channelid" key.
			param.put(bookmarkid, bookmarkId);
			FlurryAgent.onEvent(eventName, param);
			FlurryAgent.onPageView();
	    }
	    else if (webtrendsEnabled()) {
			HashMap<String,String> param = buildParameters();

			String path = getScreenPath();

			String bookmarkLabel = "";
			String behaviorInUse = "";
			// Resolved from GroupDataCache; a null result leaves the label empty and omits the
			// behavior key.
			Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(bookmarkId);

			try {
				if (path.length() >= 1) {
					// Page info is the part after the last '/': "/homescreen" gives "homescreen",
					// and a path with no '/' gives the whole path, since lastIndexOf returns -1.
					String pageInfo = path.substring(path.lastIndexOf('/') + 1);
					if (bookmark != null) {
						behaviorInUse = bookmark.attrs;
						bookmarkLabel = bookmark.Label;
						if (behaviorInUse.length() > 0) {
							param.put(behavior, behaviorInUse);
						}
					}

					// Bookmark screen views are always typed as "articles".
					param.put(contentType, typeArticles);
					wtEvent.onScreenView(path, bookmarkLabel, eventView, param, pageInfo);
				}
			} catch (IllegalWebtrendsParameterValueException e) {
				Diagnostics.e("Metric Reporting", "onScreenView failed");
			} catch (Exception e) {
				Diagnostics.e("Metric Reporting", "general error while trying to report");
			}
	    }
	}

	/*
	 * param bookmarkId The bookmark this event is associated with
	 * param data       value associated with the event
	 */
	public static void trackEvent(String name, String bookmarkId, String data) {
		if (Diagnostics.getInstance().isEnabled(4)) {
			Diagnostics.e(TAG, name + " " + bookmarkId + " " + data);
		}

		// test if event triggers count of pageviews
		if (pageviewEvents != null) {
			if (pageviewEvents.containsKey(name)) {
				mPageViews++;
			}
		}

	    if (flurryId.length() > 0) {
	    	HashMap<String,String> param = buildParameters();
			param.put(bookmarkid, bookmarkId);
			// Both puts use the key "channelid", so this one replaces the bookmark id with data;
			// Flurry then sees data under "channelid" and "data".
			param.put(channelid, data);
			param.put(EventLog.data, data);
			FlurryAgent.onEvent(name, param);
			FlurryAgent.onPageView();
	    }
	    else if (webtrendsEnabled()) {
			HashMap<String,String> param = buildParameters();
			
			String path = getScreenPath();

			String behaviorInUse = "";
			String desc = "";
			String channelLabel = "";
			BaseItem item = null;
			
			// Looked up in ItemsDataCache, not GroupDataCache; data is used as the item id within
			// the channel.
			BookmarkItem channel = ItemsDataCache.getInstance().getBookmarkItemById(bookmarkId);
			if (channel != null) {
				behaviorInUse = channel.attrs;
				channelLabel = channel.Label;
				item = channel.getItem(data);
				
				param.put(feedTitle, channel.Label);
			}
			
			if (behaviorInUse.length() > 0) {
				param.put(behavior, behaviorInUse);
			}
			
			try {
				// Media events default to an image, finished. For example, "start_video_item_view"
				// switches to video/mpeg and the started type. Other names ending this way keep
				// the image defaults and set no content type.
				if (name.endsWith("_item_view")) {
					String mediaName = data;
					String mediaEventDesc = eventDescriptionImage;
					String mediaEventType = EventLog.mediaEventTypeFinished;
					String mediaType = "image/jpeg";
					if (name.equals("photo_item_view")) {
						param.put(contentType, typePhoto);
					}
					else if (name.equals("start_video_item_view")) {
						mediaEventDesc = eventDescriptionVideo;
						mediaEventType = EventLog.mediaEventTypeStarted;
						mediaType = "video/mpeg";
						param.put(contentType, typeVideo);
					}
					else if (name.equals("finish_video_item_view")) {
						mediaEventDesc = eventDescriptionVideo;
						mediaType = "video/mpeg";
						param.put(contentType, typeVideo);
					}

					if (item != null) {
						addStoryDetail(param, item);
					}

					// The category argument is fixed to "news", and data is reported as the media
					// name.
					wtEvent.onMediaEvent(path, mediaEventDesc, EventLog.eventView, param, "news", mediaName, mediaType, mediaEventType);
					
				}
				else if (name.startsWith("catalog_content_")) {
					Feed feed = GroupDataCache.getInstance().getFeedById(bookmarkId);
					
					if (name.compareTo("catalog_content_remove") == 0) {
						param.put(catalogAction, catalogRemoved);
					}
					else {
						param.put(catalogAction, catalogAdded);
					}
				    param.put(catalogType, data);
				    if (feed != null) {
				    	param.put(catalogTitle, feed.Label);
				    }
				    else {
				    	param.put(catalogTitle, bookmarkId);
				    }
				    wtEvent.onCustomEvent("/" + EventLog.catalogConfig, EventLog.catalogConfig, param);
				}
				else if (name.compareTo("story_saved") == 0) {
					if (item != null) {
						desc = item.getTitle();

						addStoryDetail(param, item);
					}
					
					// The saved item's id is appended to the screen path before the save click is
					// reported.
					path = path + '/' + data;
					param.put(contentType, typeArticle);
					wtEvent.onButtonClick(path, desc, eventSave, param);
				}
				else {
					if (item != null) {
						desc = item.getTitle();

						addStoryDetail(param, item);
						
						// Items still needing a full story are typed "description"; the rest are
						// typed "fullstory".
						if (item.needsFullStory()) {
							param.put(contentType, typeAbstract);
						}
						else {
							param.put(contentType, typeFullStory);
						}
						
						if (item.isPaid()) {
							param.put(contentSubscription, premium);
						}
						else {
							param.put(contentSubscription, standard);
						}
					}

					// With no channel found, both the description and the page info are empty
					// strings.
					wtEvent.onScreenView(path, desc, EventLog.eventView, param, channelLabel);
				}
			} catch (IllegalWebtrendsParameterValueException e) {
				Diagnostics.e("Metric Reporting", "onScreenView failed");
			} catch (Exception e) {
				Diagnostics.e("Metric Reporting", "general error while trying to report");
			}
		}
	}
	
	public static void trackEvent(String name, String bookmarkId, String data, String destination) {
		if (Diagnostics.getInstance().isEnabled(4)) {
			Diagnostics.e(TAG, name + " " + bookmarkId + " " + data);
		}

		// test if event triggers count of pageviews
		if (pageviewEvents != null) {
			if (pageviewEvents.containsKey(name)) {
				mPageViews++;
			}
		}
		
	    if (flurryId.length() > 0) {
	    	HashMap<String,String> param = buildParameters();
			param.put(bookmarkid, bookmarkId);
			// Same key collision as in the three-argument overload: data replaces the bookmark id
			// under "channelid".
			param.put(channelid, data);
			param.put(EventLog.data, data);
			FlurryAgent.onEvent(name, param);
			FlurryAgent.onPageView();
	    }
	    else if (webtrendsEnabled()) {
			HashMap<String,String> param = buildParameters();

			String path = getScreenPath();
			
			BaseItem item = null;

			BookmarkItem channel = ItemsDataCache.getInstance().getBookmarkItemById(bookmarkId);
			if (channel != null) {
				item = channel.getItem(data);

				param.put(feedTitle, channel.Label);
				if (channel.attrs.length() > 0) {
					param.put(behavior, channel.attrs);
				}
			}

			try {
				// A "share_app" event whose data also resolves to an item sends two clicks. The
				// second reuses this map, with content type replaced by "article" and the path
				// extended by the item id.
				if (name.equals("share_app")) {
					param.put(contentType, name);
					param.put(shareService, destination);
					wtEvent.onButtonClick(path, name, eventShare, param);
				}

				// For any name, a share is reported only when the item resolves; otherwise nothing
				// is sent apart from the "share_app" click above.
				if (item != null) {
					addStoryDetail(param, item);
					param.put(contentType, typeArticle);
					param.put(shareService, destination);

					path = path + '/' + data;
					wtEvent.onButtonClick(path, item.getTitle(), eventShare, param);
				}
			} catch (IllegalWebtrendsParameterValueException e) {
				Diagnostics.e("Metric Reporting", "onScreenView failed");
			} catch (Exception e) {
				Diagnostics.e("Metric Reporting", "general error while trying to report");
			}
	    }
	}

	/**
	 * Unlike trackEvent, this neither updates the pageview tally nor records a Flurry page view.
	 */
	public static void trackAdEvent(String name, String bookmarkId, String adURL, int placementType, String adName) {
		if (Diagnostics.getInstance().isEnabled(4)) {
			Diagnostics.e(TAG, name + " " + bookmarkId + " " + placementType);
		}

	    if (flurryId.length() > 0) {
	    	HashMap<String,String> param = buildParameters();
			param.put(EventLog.channelid, bookmarkId);
			// The placement number is sent as its decimal string, for example 2 becomes "2".
			param.put(EventLog.placement, "" + placementType);
			FlurryAgent.onEvent(name, param);
	    } else if (webtrendsEnabled()) {
			BookmarkItem item = ItemsDataCache.getInstance().getBookmarkItemById(bookmarkId);

			String path = getScreenPath();
			HashMap<String,String> param = buildParameters();

			if (item != null) {
				param.put(feedTitle, item.Label);
			}

			try {
				param.put("ad-url", adURL);

		        // Only "ad_click" is a click; every other name is reported as an impression of the
		        // single named ad.
		        if (name.compareTo("ad_click") == 0) {
		        	wtEvent.onAdClickEvent(path, "", name, param, adName);
		        }
		        else {
					wtEvent.onAdImpressionEvent(path, "", name, param, new String[] {adName});
		        }
			} catch (IllegalWebtrendsParameterValueException e) {
				Diagnostics.e("Metric Reporting", "onScreenView failed");
			} catch (Exception e) {
				Diagnostics.e("Metric Reporting", "general error while trying to report");
			}
		}
	}
}
