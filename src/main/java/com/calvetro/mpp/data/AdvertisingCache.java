/*
 * Caches one ad item per placement slot and drives how each one loads. getNextAd returns or lazily
 * creates the AdvertisingItem for a slot, and resets it when the resolved provider or the
 * bookmark's refresh interval changes. An MPP item fetches its ad description on a media worker
 * thread, then its image on an image worker thread; each thread is fed by a queue and woken
 * through its own lock object. Items from other providers are filled through the SDK listener
 * callbacks they implement, which update their timestamp and failure count, and readiness reaches
 * the UI through AdvertisingItemReadyListener. The singleton also requests AdMarvel or DFP
 * interstitials at splash or at regular viewer positions, with loadingInterstitial blocking a new
 * request until the pending one's callback clears it.
 */
package com.calvetro.mpp.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelVideoActivity;
import com.admarvel.android.ads.AdMarvelView;
import com.calvetro.mpp.debug.Diagnostics;
import com.calvetro.mpp.server.HttpRequest;
import com.calvetro.mpp.server.MppAdvertisement;
import com.calvetro.mpp.util.Utils;
import com.calvetro.xad.XadView;
import com.calvetro.xad.XadViewListener;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.doubleclick.DfpInterstitialAd;
import com.nexage.android.NexageAdManager;
import com.nexage.android.NexageBaseAdView;
import com.nexage.android.NexageListener;
import com.rhythmnewmedia.sdk.NoAdReason;
import com.rhythmnewmedia.sdk.display.AdEventListener;
import com.rhythmnewmedia.sdk.display.InterstitialAdView;
import com.smartadserver.library.SmartAdServerAdView;

import java.io.EOFException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All interstitial callbacks land on the singleton: the AdMarvel interstitial listener and the
 * Google Ads AdListener, which the DFP interstitial uses.
 */
public class AdvertisingCache implements AdMarvelInterstitialAds.AdMarvelInterstitialAdListener, AdListener {
	public static final int PLACEMENT_HOMESCREEN = 1;
	/**
	 * Placements index mCachedItems. LIST and DETAIL are both 0, so they share one cached item,
	 * and getAdProvider resolves both through the bookmark's details provider.
	 */
	public static final int PLACEMENT_LIST = 0;
	public static final int PLACEMENT_DETAIL = 0;
	/**
	 * Interstitial placement skips the bookmark's per-view provider lookup in getAdProvider and
	 * goes straight to the bookmark's general provider.
	 */
	public static final int PLACEMENT_INTERSTITIAL = 3;

	/**
	 * SharedPreferences file holding the interstitial counters "iad-ads-displayed" and
	 * "iad-last-displayed".
	 */
	private static final String PREFS_NAME = "ad_settings";

	private static final String TAG = "AdvertisingCache";

	/**
	 * Provider keys, compared with the AdMethod string that getAdProvider resolves from the
	 * bookmark or from app settings.
	 */
	private static final String XAD = "xad";
	private static final String YOC = "yoc";
	private static final String NEXAGE = "nexage";
	private static final String ADMOB = "admob";
	private static final String ADMARVEL = "admarvel";
	private static final String MPP = "mpp";
	private static final String VDOPIA = "vdopia";
	private static final String MICROAD = "microad";
	private static final String NONE = "none";
	private static final String DFP = "dfp";
	
	/**
	 * Size of mCachedItems; getNextAd returns null for any placement outside 0 to 3.
	 */
	public static final int MAX_AD_POSTION_TYPE = 4;
	
	/**
	 * Monitors the two worker threads wait on; the push methods notify them after queueing.
	 */
	private static Object csMediaThread = new Object();
	private static Object csImageThread = new Object();

	/**
	 * FIFO of items waiting for their MPP ad description, guarded by its own monitor and drained
	 * by mMediaProc.
	 */
	private final List<AdvertisingItem> mMediaRequests = new ArrayList<AdvertisingItem>();
	/**
	 * Holds at most one item, because pushImageRequest clears the list before adding; the newest
	 * image request replaces any pending one.
	 */
	private final List<AdvertisingItem> mImageRequests = new ArrayList<AdvertisingItem>();
	/**
	 * One item per placement, created by getNextAd on first use and then reused on later calls.
	 */
	private final AdvertisingItem[] mCachedItems = new AdvertisingItem[MAX_AD_POSTION_TYPE]; 
	private Thread mMediaThread = null;
	private Thread mImageThread = null;
	
	/**
	 * Set by a worker while it drains its queue. The push methods skip notify while it is set and
	 * rely on the drain loop to pop the newly queued item.
	 */
	private boolean mBusy;
	private boolean iBusy;
	
	/**
	 * Shared provider used only for interstitials; each showInterstitial call overwrites it before
	 * requesting.
	 */
	private AdProvider provider = new AdProvider();
	
	private InterstitialAdListener mInterstitialAd;
	
	/**
	 * Prefixes for the AdReport string that the SDK onReceiveAd callbacks build, e.g.
	 * "provider:admarvel,site:<id>,partnerid:<id>".
	 */
	private static final String	siteid_param = "site:";
	private static final String partnerid_param = "partnerid:";
	private static final String provider_param = "provider:";
	
	public static final String ad_impression = "ad_impression";
	public static final String ad_click = "ad_click";	
	
	/**
	 * Lazily created singleton returned by getInstance.
	 */
	private static AdvertisingCache mInstance = null;

	private static final String AD_UNIT_SAMPLE = "/6253334/dfp_example_ad/interstitial";
	/**
	 * True from an interstitial request until its success or failure callback runs; while it is
	 * set, both show methods return without requesting.
	 */
	private boolean loadingInterstitial;

	private DfpInterstitialAd dfpInterstitial;
	
	/**
	 * Activity stored at request time, because onReceiveInterstitialAd needs it to display the
	 * AdMarvel ad.
	 */
	private Activity activityInterstitial;
	private AdMarvelInterstitialAds adMarvelInterstitial;
	/**
	 * Activities launched by AdMarvel, kept so that onCloseInterstitialAd can finish them.
	 */
	private AdMarvelActivity adMarvelActivity;
	private AdMarvelVideoActivity adMarvelVideoActivity;

	private AdvertisingCache() {
		mBusy = false;
		iBusy = false;
		mInterstitialAd = null;
	}

	/**
	 * The first call creates the instance, starts both worker threads and configures
	 * NexageAdManager with the branding name, debug logging and the Nexage site id. Later calls
	 * return the same object.
	 */
	public static AdvertisingCache getInstance() {
		if (mInstance == null) {
			mInstance = new AdvertisingCache();
			mInstance.startMediaThread();
			mInstance.startImageThread();
			NexageAdManager.setApplicationName(Configuration.getProperty("mpp-branding"));
			NexageAdManager.setLogging(Configuration.getDebugBuild());
			NexageAdManager.setDCN(AppSettings.getInstance().nexage_siteid());
		}
		return mInstance;
	}
	
	/**
	 * Resets the interstitial display count to 0; it does nothing when there is no application
	 * context.
	 */
	public static void resetSessionValues() {
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("iad-ads-displayed", 0);
			editor.commit();
		}
	}

	/**
	 * Fills the given provider in place. AdMethod and siteId are cleared first. PlacementID,
	 * adUnitName and defaultKeywords are not cleared, so with a null id they keep what an earlier
	 * call stored. Example: a bookmark on placement 0 with an empty details provider and
	 * ads_provider "dfp" yields AdMethod "dfp", siteId from dfp_siteid and adUnitName from
	 * dfp_adunit. If dfp_siteid is empty, siteId falls back to the app's AdMarvel site id.
	 */
	private void getAdProvider(AdProvider provider, String placementid, int placement) {
		provider.AdMethod = "";
		provider.siteId = "";

		if (placementid != null && placementid.length() > 0) {
			provider.PlacementID = placementid;
			Bookmark bmark = GroupDataCache.getInstance().getBookmarkById(placementid);
			if (bmark != null) {
				provider.AdTab = bmark.Label;
				// Interstitials skip the per-view provider, so AdMethod stays empty and the next
				// step takes the bookmark's general provider.
				if (placement != AdvertisingCache.PLACEMENT_INTERSTITIAL) {
					if (placement == AdvertisingCache.PLACEMENT_DETAIL) {
						provider.AdMethod = bmark.ads_details_provider();
					} else {
						provider.AdMethod = bmark.ads_itemview_provider();
					}
				}
				// the bookmark did not contain any valid ad info so use the defaults
				if (provider.AdMethod.length() == 0) {
					provider.AdMethod = bmark.ads_provider();
				}
				// The site id source follows the resolved method; any method other than YOC or DFP
				// uses the AdMarvel site id.
				if(provider.AdMethod.equals(AdvertisingCache.YOC)) {
					provider.siteId = bmark.yoc_siteid();
				} else if(provider.AdMethod.equals(AdvertisingCache.DFP)) {
					provider.siteId = bmark.dfp_siteid();
					provider.adUnitName =bmark.dfp_adunit();
				} else {
					provider.siteId = bmark.admarvel_siteid();
					
				}
				provider.defaultKeywords = bmark.Label;
			}
			// Label may be null, and AdTab is later concatenated and length-checked.
			if (provider.AdTab == null) {
				provider.AdTab = "";
			}
		}
		// App-level fallbacks apply when there is no bookmark id, no matching bookmark, or empty
		// bookmark values.
		if (provider.siteId.length() == 0) {
			provider.siteId = AppSettings.getInstance().admarvel_siteid();
		}
		if (provider.AdMethod.length() == 0) {
			provider.AdMethod = AppSettings.getInstance().ads_provider();
		}
	}
	
	
	/**
	 * Creates the AdMarvel interstitial object once and reuses it. Without network it only logs.
	 * Otherwise, if no request is pending, it sets loadingInterstitial, builds the targeting
	 * parameters and requests an ad. Display happens later in onReceiveInterstitialAd.
	 */
	private void showIntersitialAdMarvel(Activity activity){
		Context context = Configuration.getApplicationContext();
		// Stored before the request so that the receive callback can display into this activity.
		activityInterstitial = activity;

		if(adMarvelInterstitial==null){
			adMarvelInterstitial = new AdMarvelInterstitialAds(context, 0, 7499117, 65280, 0);

		}
		if (!Utils.isNetworkConnected(context)) {
			if (Diagnostics.getInstance().isEnabled(4)) {
				Diagnostics.d(TAG, "requestInterstitialAd, failed, no connectivity");
			}
		} else {
			if(!loadingInterstitial){
				loadingInterstitial = true;
				// provider was filled by the getAdProvider call the caller made just before this
				// one.
				String siteId=provider.siteId;
				String partnerId= AppSettings.getInstance().admarvel_partnerid();
				Map<String, String> parms = new HashMap<String,String>();
				parms.put("KEYWORDS", "interstitial");
				
				// GEOLOCATION is added only when the setting allows it and a location is
				// available.
				if(AppSettings.getInstance().ads_send_location()) {
		   			GeoLocation location = LocationUtils.getGeoLocation(context);
		   			if(location != null) {
		   				parms.put("GEOLOCATION", location.toString());
		   				Diagnostics.d(TAG, "GEOLOCATION="+location);
		   			}
				}
				
				// The listener is static on the SDK class, so it is registered again before every
				// request.
				AdMarvelInterstitialAds.setListener(this);
				AdMarvelInterstitialAds.setEnableClickRedirect(true);
				adMarvelInterstitial.requestNewInterstitialAd(context, parms, partnerId,siteId, activityInterstitial);
			}
		}
	}

	


	/**
	 * The DFP interstitial is built once, using the site id current at that first call, and reused
	 * afterwards; later site ids are not applied. loadAd runs only when connected and nothing is
	 * pending, and onReceiveAd shows the ad.
	 */
	private void showIntersitialDFP(Activity activity) {
		Context context = Configuration.getApplicationContext();
		if (dfpInterstitial == null) {
			String id = "/" + provider.siteId + "/Test_300x250_APP/interstitial";
			dfpInterstitial = new DfpInterstitialAd(activity, id);
			dfpInterstitial.setAdListener(this);
		}
		if (!Utils.isNetworkConnected(context)) {
			if (Diagnostics.getInstance().isEnabled(4)) {
				Diagnostics.d(TAG, "requestInterstitialAd, failed, no connectivity");
			}
		} else {
			if(!loadingInterstitial){
				loadingInterstitial = true;
				AdRequest adRequest = new AdRequest();
				dfpInterstitial.loadAd(adRequest);
			}
		}
	}
		  
	
	/**
	 * Shows a splash interstitial at most once per configured interval. The timestamp is stored
	 * before requesting, so a request that fails still starts a new interval. Providers other than
	 * ADMARVEL and DFP do nothing.
	 */
	public void showInterstitialAdSplash(Activity activity) {
		AppSettings settings = AppSettings.getInstance();
		if(!settings.ads_interstitials_splash_enabled("G000")) {
			Diagnostics.d(TAG, "requestInterstitialAdSplash, not enabled");
			return;
		}
		long lastShown = settings.getInterstitialsSplashLastShown();
		// Hours to milliseconds: an interval of 6 gives 6*60*60*1000 = 21,600,000 ms.
		long interval = settings.ads_interstitials_splash_interval("G000")*60*60*1000;  // convert hours to ms
		// A lastShown of 0 means no splash interstitial has been recorded yet, so the first call
		// always qualifies.
		if (lastShown == 0 || (System.currentTimeMillis() - lastShown) > interval) {
			settings.setInterstitialsSplashLastShown(System.currentTimeMillis());
			
			getAdProvider(provider, null, AdvertisingCache.PLACEMENT_INTERSTITIAL);
			if(provider.AdMethod.equals(ADMARVEL)) {
				showIntersitialAdMarvel(activity);
			}else if(provider.AdMethod.equals(DFP)){
				showIntersitialDFP(activity);
			}
		}

	}

	/**
	 * Triggers at position initialOffset and then every interval positions. Example: offset 2 and
	 * interval 5 trigger at 2, 7 and 12, while positions 0 and 1 return early.
	 */
	public void showInterstitialAdViewer(int viewer, Activity activity, String bookmarkid, int position) {
		AppSettings settings = AppSettings.getInstance();
		if(!settings.ads_interstitials_viewer_enabled(viewer, bookmarkid)) {
			Diagnostics.d(TAG, "showInterstitialAdViewer(" + viewer + ") is not enabled");
			return;
		}
		int initialOffset = settings.ads_interstitials_viewer_offset_initial(viewer, bookmarkid);
		if(position < initialOffset) {
			return;
		}
		int interval = settings.ads_interstitials_viewer_offset(viewer, bookmarkid);
		// An interval of 0 disables the feature and also prevents a modulo by zero below.
		if(interval == 0) {
			return;
		}
		if(((position - initialOffset) % interval) == 0) {
			getAdProvider(provider, bookmarkid, AdvertisingCache.PLACEMENT_INTERSTITIAL);
			if(provider.AdMethod.equals(ADMARVEL)) {
				showIntersitialAdMarvel(activity);
			}else if(provider.AdMethod.equals(DFP)){
				showIntersitialDFP(activity);
			}
		}
	}

	/**
	 * Starts the thread only once; it runs for the life of the process.
	 */
	private void startMediaThread() {
		if (null == mMediaThread) {
			mMediaThread = new Thread(mMediaProc);
			mMediaThread.start();
		}
	}

	private void startImageThread() {
		if (null == mImageThread) {
			mImageThread = new Thread(mImageProc);
			mImageThread.start();
		}
	}

	/**
	 * Returns the cached item for the placement, creating it on first use. When the bookmark
	 * exists, the provider is resolved again and compared. Switching to another bookmark with the
	 * same provider and interval keeps the existing item as it is. Returns null for an
	 * out-of-range placement.
	 */
	public AdvertisingItem getNextAd(String bookmarkid, int placement) {
		AdvertisingItem rval = null;

		if (placement >= AdvertisingCache.MAX_AD_POSTION_TYPE || placement < 0) {
			return rval;
		}
		
		rval = mCachedItems[placement];
		if (rval == null) {
			rval = new AdvertisingItem(bookmarkid, placement);
			mCachedItems[ placement] = rval;
		}
		Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(bookmarkid);
		if (bookmark != null) {
			AdProvider current = new AdProvider();
			getAdProvider(current, bookmarkid, placement);
			// if the provider or interval has changed then reset the ad item
			if(!rval.provider.AdMethod.equals(current.AdMethod)
					|| rval.mRefreshInterval != bookmark.ads_auto_refresh_interval()) {
				// mRefreshInterval is the bookmark's setting that reset took, which an MPP TTL
				// does not change.
				rval.reset(bookmarkid);
			}
		}
		return rval;
	}

	/**
	 * Appends under the list lock, then wakes the media worker. notify must hold csMediaThread's
	 * monitor, hence the synchronized block; without it Java throws IllegalMonitorStateException.
	 */
	protected void pushMediaRequest(AdvertisingItem item) {
		synchronized (mMediaRequests) {
			if (Diagnostics.getInstance().isEnabled(3)) {
				Diagnostics.i(TAG, "pushMediaRequest - " + item.provider.AdTab);
			}
			mMediaRequests.add(item);
		}

		if (!mBusy) {
			synchronized (csMediaThread) {
				try {
					csMediaThread.notify();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Replaces any pending image request with this item. A dropped item keeps bImageRequested
	 * true, so getAdImageBitmap will not queue it again on its own.
	 */
	protected void pushImageRequest(AdvertisingItem item) {
		synchronized (mImageRequests) {
			if (Diagnostics.getInstance().isEnabled(3)) {
				Diagnostics.i(TAG, "pushImageRequest - " + item.provider.AdTab);
			}
			mImageRequests.clear();
			mImageRequests.add(item);
		}

		if (iBusy == false) {
			synchronized (csImageThread) {
				try {
					csImageThread.notify();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Removes and returns the queue head, or null when empty; that null ends the worker's drain
	 * loop.
	 */
	protected AdvertisingItem popMediaRequest() {
		AdvertisingItem rval = null;
		synchronized (mMediaRequests) {
			if (mMediaRequests.size() > 0) {
				rval = mMediaRequests.get(0);
				if (Diagnostics.getInstance().isEnabled(3)) {
					Diagnostics.i(TAG, "popMediaRequest - " + rval.provider.AdTab);
				}
				mMediaRequests.remove(0);
			}
			return rval;
		}
	}

	/**
	 * Same as popMediaRequest for the one-element image queue.
	 */
	protected AdvertisingItem popImageRequest() {
		AdvertisingItem rval = null;
		synchronized (mImageRequests) {
			if (mImageRequests.size() > 0) {
				rval = mImageRequests.get(0);
				if (Diagnostics.getInstance().isEnabled(3)) {
					Diagnostics.i(TAG, "popImageRequest - " + rval.provider.AdTab);
				}
				mImageRequests.remove(0);
			}
			return rval;
		}
	}
	
	/**
	 * Non-Advertising nested classes
	 */
	
	private static class AdProvider {
		/**
		 * PlacementID is the bookmark id and is used for refresh lookups and event tracking. AdTab
		 * is the bookmark label, used as the MPP ad tab and in reports.
		 */
		public String PlacementID = "";
		public String AdTab = "";
		
		/**
		 * Provider key compared against the string constants; package-private access through the
		 * outer class.
		 */
		private String AdMethod = "";
		private String siteId = "";
		/**
		 * Set only when the resolved method is DFP.
		 */
		private String adUnitName = "";
		private String defaultKeywords = "";
	}

	/**
	 * Wraps an InterstitialAdView whose callbacks flip the ready, received and failed flags.
	 * Callers poll requestCompleted and isAdReady before calling showAd.
	 */
	public class InterstitialAdListener implements AdEventListener<InterstitialAdView>
	{
		/**
		 * Set by onAdReady; isAdReady needs it before showAd will display.
		 */
		boolean mIsReady = false;
		boolean mReceived = false;
		boolean mRequestFailed = false;
		InterstitialAdView mInterstitialAdView = null;
		
		/**
		 * Registers itself and requests at once, so the flags start changing as soon as the object
		 * exists.
		 */
		public InterstitialAdListener(Context context) {
			mInterstitialAdView = new InterstitialAdView(context);
			mInterstitialAdView.setAdEventListener(this);
			mInterstitialAdView.requestNewAd();
		}

		/**
		 * Leaves the view null, so isAdReady is always false and retryRequest does nothing.
		 */
		InterstitialAdListener() {  }

		public boolean isAdReady() {
			if(mInterstitialAdView!=null && mIsReady)
			{
				return true;
			}
			return false;	// Default to not ready to make sure we can't call show() on a null instance.
		}
		
		public boolean requestSucceeded() {
			return mReceived;
		}
		
		/**
		 * True after either outcome. A success and a failure are told apart with requestSucceeded.
		 */
		public boolean requestCompleted() {
			return (mReceived || mRequestFailed);
		}
		
		/**
		 * Requests again only after a failure. The flags are not reset, so requestCompleted stays
		 * true during the retry.
		 */
		public void retryRequest() {
			if(mRequestFailed && mInterstitialAdView != null) {
				mInterstitialAdView.requestNewAd();
			}
		}
		
		
		/**
		 * When ready, it stores the display time, increments the display count (e.g. 2 becomes 3),
		 * logs an impression with the ad title, shows the takeover and resets the page-view count.
		 * Otherwise it only logs and returns false.
		 */
		public boolean showAd(String channelid) {
			if(isAdReady()) {
				Context context = Configuration.getApplicationContext();
				if (context != null) {
					SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putLong("iad-last-displayed", System.currentTimeMillis());
					int ads_displayed = settings.getInt("iad-ads-displayed", 0) + 1;
					editor.putInt("iad-ads-displayed", ads_displayed);
					editor.commit();
				}
				EventLog.trackAdEvent(ad_impression, channelid, mInterstitialAdView.getCurrentAdTitle(), AdvertisingCache.PLACEMENT_INTERSTITIAL, "body");
				mInterstitialAdView.showAsTakeover();
				EventLog.resetPageViewCount();
				return true;
			}
			else {
				Diagnostics.i(TAG, "Interstitial ad not ready");
				return false;
			}
		}

		@Override
		public void onAdReady(InterstitialAdView adView) {
			if (Diagnostics.getInstance().isEnabled(3)) {
				Diagnostics.i("InterstitialAdListener", "onAdReady");
			}
			mIsReady = true;
		}

		@Override
		public void onAdReceived(InterstitialAdView adView) {
			if (Diagnostics.getInstance().isEnabled(3)) {
				Diagnostics.i("InterstitialAdListener", "onAdReceived");
			}
			mReceived = true;
		}
		
		@Override
		public void onNoAdReceived(InterstitialAdView adView, NoAdReason reason) {
			if (Diagnostics.getInstance().isEnabled(3)) {
				Diagnostics.i("InterstitialAdListener", "onNoAdReceived, reason=" + reason.name());
			}
			mRequestFailed = true;
		}

		@Override
		public void onWillRequestAd(InterstitialAdView adView) {
			if (Diagnostics.getInstance().isEnabled(3)) {
				Diagnostics.i("InterstitialAdListener", "onWillRequestAd");
			}
		}
		
	}

	
	/**
	 * State of one ad slot. timestamp encodes its phase: 0 means not requested or never expires, 1
	 * marks a failure and expires at once when refresh is on, and a real time marks a load. It
	 * implements Runnable for background audit reporting and the listener interfaces of each ad
	 * SDK it can be bound to.
	 */
	public class AdvertisingItem implements Runnable, 
			AdMarvelView.AdMarvelViewListener,
			NexageListener, 
			XadViewListener,
			SmartAdServerAdView.SmartAdServerAdViewDelegate {
		
		/**
		 * Position labels passed to EventLog when impressions and clicks are tracked.
		 */
		public static final String POSITION_HEADER = "header";
		public static final String POSITION_BODY = "body";
		public static final String POSITION_FOOTER = "footer";
		
		/**
		 * Single listener told when content is ready; setListener replaces any earlier one.
		 */
		private AdvertisingItemReadyListener mListener = null;

		private AdProvider provider = new AdProvider();
		public String AdId = "";
		public String AdMediaUrl = "";
		public String AdImageClickUrl = "";
		public String AdText = "";
		public String AdAltText = ""; 
		
		private String position = POSITION_HEADER;
		private String AdImgSrcUrl = "";
		private int AdImageBytes = 0;
		private View AdView = null;
		private byte[] AdImage = null;
		/**
		 * 0 makes the next handleNextRequest fetch the MPP description, and 1 fetches the image.
		 */
		private int AdState = 0;
		/**
		 * AdReport is passed to MppAdvertisement for view and click reports; AdAudit is a URL
		 * requested once per load.
		 */
		private String AdReport = "";
		private String AdAudit = "";

		private boolean bReportedAudit = false;
		/**
		 * reset sets these false only for MPP, so only MPP items are queued by setAdView and
		 * getAdImageBitmap.
		 */
		private boolean bMediaRequested = true;
		private boolean bImageRequested = true;

		private long timestamp = 0;
		/**
		 * Milliseconds, replaced by reset from the bookmark interval and, for MPP, by a positive
		 * server TTL.
		 */
		private long expiration = Configuration.ads_auto_refresh_interval() * 1000;
		private int mRefreshInterval;

		/**
		 * Consecutive failures, cleared to 0 by each receive callback that resets it. An AdMarvel
		 * no-connectivity failure jumps straight to 4.
		 */
		private int mFailures = 0;
		
		/**
		 * Listing content delivered by XadView, cleared on failure.
		 */
		private Object mContent = null;
		private int mAdPlacementType;
		
		/**
		 * Runs on the thread started by reportImpression. AdAudit is only filled by requestMedia,
		 * so this does nothing for SDK-delivered items. The flag is set even when the audit
		 * request throws, so a failed audit is not retried until reset clears it.
		 */
		public void run() {
			if (!AdAudit.equals("") && !bReportedAudit) {
				if (Diagnostics.getInstance().isEnabled(4)) {
					Diagnostics.d("AdvertisingCache", "Reporting view for ad:" + provider.AdTab);
				}
				MppAdvertisement psAd = new MppAdvertisement(AdReport, 0, provider.AdTab);
				psAd.run();
				
				if (Diagnostics.getInstance().isEnabled(4)) {
					Diagnostics.d("AdvertisingCache", "Reporting audit for ad:" + AdImgSrcUrl);
				}
				
		        HttpRequest hr = new HttpRequest();
		        try {
					hr.doRequest(AdAudit, false, null);
				} catch (MalformedURLException e) {
					Diagnostics.e(TAG, e);
				} catch (IOException e) {
					Diagnostics.e(TAG, e);
				}
				
				bReportedAudit = true;
			}
		}
		
		public Object getAdMediaContent() {
			return mContent;
		}

		/**
		 * The placement is stored before reset because getAdProvider inside reset reads it.
		 */
		public AdvertisingItem(String bookmarkid, int placement) {
			mAdPlacementType = placement;
			reset(bookmarkid);
			if (Diagnostics.getInstance().isEnabled(3)) {
				Diagnostics.i(TAG, "**** getNextAd : " + provider.AdTab);
			}
		}

		/**
		 * Clears the content, then resolves the provider. MPP items start unrequested with
		 * timestamp 0, so they never expire before loading. Other providers get timestamp 1, so
		 * isExpired reports true straight away when refresh is enabled. The interval is converted
		 * from seconds: 30 becomes 30,000 ms.
		 */
		public void reset(String bookmarkid) {
			clearMembers();
			getAdProvider(provider, bookmarkid, mAdPlacementType);
			if (provider.AdMethod.equals(AdvertisingCache.MPP)) {
				bMediaRequested = false;
				bImageRequested = false;
				timestamp = 0;
			} else {
				bMediaRequested = true;
				bImageRequested = true;
				timestamp = 1;
			}
			Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(bookmarkid);
			mRefreshInterval = bookmark != null ? bookmark.ads_auto_refresh_interval() : AppSettings.getInstance().ads_auto_refresh_interval();
			setExpirationInterval(mRefreshInterval * 1000);
		}

		public String getSiteId() {
			return provider.siteId;
		}
		
		public String getAdPosition() {
			return position;
		}
		
		public void setAdPosition(String pos) {
			position = pos;
		}

		/**
		 * Returns the bookmark label that getAdProvider stored as default keywords.
		 */
		public String getDefaultKewyords() {
			return provider.defaultKeywords;
		}

		
		public boolean isRequested() {
			return bMediaRequested;
		}
		
		/**
		 * Looks up the bookmark on every call; a missing bookmark or an interval of 0 disables
		 * refresh.
		 */
		public boolean isRefreshDisabled() {
			Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(provider.PlacementID);
			if(bookmark == null || bookmark.ads_auto_refresh_interval() == 0) {
				return true;
			}
			return false;
		}
		
		/**
		 * With refresh disabled, timestamp 0 keeps isExpired false permanently.
		 */
		public void setAdRequested() {
			if(isRefreshDisabled()) {
				timestamp = 0;
			} else {
				timestamp = new Date().getTime();
			}
		}
		
		/**
		 * Returns seconds, while setExpirationInterval takes milliseconds.
		 */
		public long getExpirationInterval() {
			return expiration/1000;
		}

		public void setExpirationInterval(long value) {
			expiration = value;
		}

		/**
		 * With expiration 30,000 and a load 25.5 s ago, 4,500 ms remain and the item is not
		 * expired. At 29.2 s ago, 800 ms remain, which is below 1,000 and rounds to 0, so it is
		 * expired. With timestamp 1, the result is hugely negative and also expires.
		 */
		public boolean isExpired() {
			if (isRefreshDisabled() || timestamp == 0) {
				return false;
			}

			long result = expiration - (new Date().getTime() - timestamp);
			if (result < 1000) {
				result = 0;
			}
			if (Diagnostics.getInstance().isEnabled(3)) {
				Diagnostics.i("AdvertisingCache", "ad expiration -- remaining=" + result);
			}
			if (result == 0) {
				return true;
			}
			return false;
		}

		/**
		 * Each of these checks compares the resolved AdMethod with one provider key.
		 */
		public boolean isNone() {
			return provider.AdMethod.equals(AdvertisingCache.NONE);
		}
		
		public boolean isNexageAd() {
			return provider.AdMethod.equals(AdvertisingCache.NEXAGE);
		}

		public boolean isMppAd() {
			return provider.AdMethod.equals(AdvertisingCache.MPP);
		}

		public boolean isAdMobAd() {
			return provider.AdMethod.equals(AdvertisingCache.ADMOB);
		}

		public boolean isAdMarvelAd() {
			return provider.AdMethod.equals(AdvertisingCache.ADMARVEL);
		}
		
		public boolean isXadAd() {
			return provider.AdMethod.equals(AdvertisingCache.XAD);
		}
		
		public boolean isVdopiaAd() {
			return provider.AdMethod.equals(AdvertisingCache.VDOPIA);
		}
		
		public boolean isYOCAd() {
			return provider.AdMethod.equals(AdvertisingCache.YOC);
		}
		
		public boolean isMicroAd() {
			return provider.AdMethod.equals(AdvertisingCache.MICROAD);
		}
		
		public boolean isDFPAd() {
			return provider.AdMethod.equals(AdvertisingCache.DFP);
		}
		
		public void setListener(AdvertisingItemReadyListener listener) {
			mListener = listener;
		}
		
		public void removeListener() {
			mListener = null;
		}
		
		/**
		 * Logs the impression, then reports the audit on a new thread so the network calls stay
		 * off the caller's thread.
		 */
		protected void reportImpression() {
			EventLog.trackAdEvent(ad_impression, provider.PlacementID, AdImageClickUrl, mAdPlacementType, position);
			new Thread(this).start();	// let's do reporting on a thread
		}

		/**
		 * Unlike impressions, the click report runs synchronously on the calling thread.
		 */
		public void reportClick() {
			if (Diagnostics.getInstance().isEnabled(4)) {
				Diagnostics.d("AdvertisingCache", "Reporting click on ad:" + provider.AdTab);
			}
			EventLog.trackAdEvent(ad_click, provider.PlacementID, AdImageClickUrl, mAdPlacementType, position);
			MppAdvertisement psAd = new MppAdvertisement(AdReport, 1, provider.AdTab);
			psAd.run();
		}
		
		
		/**
		 * Called by both workers. After a successful media step, the item moves to state 1 and is
		 * pushed onto the image queue, so the image worker performs the second step.
		 */
		public void handleNextRequest(HttpRequest hr) {
			switch (AdState) {
			case 0:
				requestMedia(hr);
				break;

			case 1:
				requestImage(hr);
				break;

			default:
				Diagnostics.e(TAG, "handleNextRequest invalid state " + AdState);
				break;
			}
		}

		/**
		 * Fetches the ad description. On success it copies the fields, stamps the load time and
		 * applies a positive TTL, then either queues the image or signals a text-only ad. When
		 * Process returns false nothing changes and AdState stays 0.
		 */
		private void requestMedia(HttpRequest hr) {
			MppAdvertisement psAd = new MppAdvertisement(provider.AdTab);
			try {
				if (psAd.Process(false)) {
					AdImgSrcUrl = psAd.mImage;
					AdImageClickUrl = psAd.mLink;
					AdText = psAd.mText;
					AdAltText = psAd.mAltText;
					AdAudit = psAd.mAudit;
					AdReport = psAd.mReport;
					
					timestamp = new Date().getTime();
					if (psAd.mTTL > 0) {
						expiration = psAd.mTTL;
					}

					if (AdImageClickUrl.length() == 0) {
						Diagnostics.w("AdvertisingCache", "invalid click url");
					}

                    if (AdImgSrcUrl.length() > 0 && AdImgSrcUrl.indexOf("http://") == 0) {
                        AdState = 1;
                        mInstance.pushImageRequest(this);
                        bImageRequested = true;
                    } else {
                    	// if there is no image, just text
                        if (AdText.length() > 0 || AdAltText.length() > 0) {
                            if (mListener != null) {
                            	mListener.onAdvertisingItemReady(this);
                            }
                        }
                    }
				}
			} catch (EOFException e) {
				Diagnostics.e(TAG, e);
			}
		}

		/**
		 * Downloads the image with 3 s connect and 5 s read timeouts. A zero byte count leaves the
		 * item unchanged. Only a timeout clears bImageRequested, which lets getAdImageBitmap queue
		 * the image again; other failures leave it set.
		 */
		private void requestImage(HttpRequest hr) {
			try {
				hr.setConnectTimeout(3000);
				hr.setReadTimeout(5000);
				AdImageBytes = hr.doRequest(AdImgSrcUrl, false, null);
				if (Diagnostics.getInstance().isEnabled(4)) {
					Diagnostics.d(TAG, "AdImageBytes = " + AdImageBytes);
				}
				
				if (AdImageBytes > 0) {
					timestamp = new Date().getTime();
					AdImage = hr.data;

					if (mListener != null) {
						mListener.onAdvertisingItemReady(this);
					} else {
						Diagnostics.w(TAG, "NO ad image listener set.");
					}
				}
			} catch (MalformedURLException e) {
				Diagnostics.w(TAG, "mResponseCode = HttpURLConnection.HTTP_INTERNAL_ERROR");
			} catch (SocketTimeoutException e) {
				Diagnostics.w(TAG, "mResponseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT");
				bImageRequested = false;
			} catch (IOException e) {
				Diagnostics.w(TAG, "mResponseCode = HttpURLConnection.HTTP_UNAVAILABLE");
			} catch (Exception e) {				
				Diagnostics.e(TAG, e);
			}
		}

		/**
		 * Each call that has image bytes decodes them and reports an impression. Without bytes,
		 * and when a retry is allowed, it queues the image request again. A RuntimeException is
		 * logged and null is returned.
		 */
		public Bitmap getAdImageBitmap() {
			Bitmap bitmap = null;
			try {
				if (AdImage != null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable=true;
					bitmap = BitmapFactory.decodeByteArray(AdImage, 0, AdImage.length, options);
					reportImpression();
				}
				else if(!bImageRequested && AdImgSrcUrl.length() > 0 && AdImgSrcUrl.indexOf("http://") == 0) {
					mInstance.pushImageRequest(this);
					bImageRequested = true;
				}
			} catch(RuntimeException e) {
				Diagnostics.w(TAG, e);
			}
			return bitmap;
		}

		/**
		 * For MPP, the first call with a view and a non-empty tab queues the media request and
		 * stores the view. Later calls made after the request do not replace the stored view.
		 * Other providers simply store the view.
		 */
		public void setAdView(View view) {
			if (isMppAd()) {
				if (view != null && provider.AdTab.length() > 0) {
					if (!bMediaRequested) {
						mInstance.pushMediaRequest(this);
						bMediaRequested = true;
						AdView = view;
					}
				} else {
					AdView = null;
				}
			} else {
				AdView = view;
			}
		}
		
		public View getAdView() {
			return AdView;
		}


		/**
		 * Leaves the resolved provider, request flags, timestamp and failure count alone; reset
		 * sets those right after calling this.
		 */
		private void clearMembers() {
			provider.AdTab = "";
			AdId = "";
			AdMediaUrl = "";
			AdImageClickUrl = "";
			AdText = "";
			AdAltText = "";
			AdImgSrcUrl = "";
			AdImageBytes = 0;
			AdView = null;	
			AdImage = null;
			AdState = 0;
			AdReport = "";
			AdAudit = "";
			mContent = null;
			bReportedAudit = false;
		}
		
		public int getFailureCount() {
			return  mFailures;
		}
		
		/**
		 * Admarvel advertising event processing
		 */
		
		@Override
		public void onClickAd(AdMarvelView adMarvelView, String string) {
			if (Diagnostics.getInstance().isEnabled(3)) {
				Diagnostics.i("AdvertisingCache", "onClickAd - admarvel");
			}
			reportClick();
		}

		
		@Override
		public void onFailedToReceiveAd(AdMarvelView adMarvelView, int errorCode, AdMarvelUtils.ErrorReason errorReason) {
			Diagnostics.w("AdvertisingCache", "onFailedToReceiveAd - admarvel - reason = " + errorReason);
			if(errorReason == AdMarvelUtils.ErrorReason.NO_NETWORK_CONNECTIVITY) {
				mFailures = 4;
			} else {
				mFailures++;
			}
			timestamp = 1;			
		}

		@Override
		public void onReceiveAd(AdMarvelView adMarvelView) {
			if (Diagnostics.getInstance().isEnabled(3)) {
				Diagnostics.i("AdvertisingCache", "onReceiveAd - admarvel");
			}
			timestamp = new Date().getTime();
			mFailures = 0;
			StringBuilder sb = new StringBuilder();
			sb.append(AdvertisingCache.provider_param).append(provider.AdMethod).append(",");
			sb.append(AdvertisingCache.siteid_param).append(AppSettings.getInstance().admarvel_siteid()).append(",");
			sb.append(AdvertisingCache.partnerid_param).append(AppSettings.getInstance().admarvel_partnerid());

			if(mListener != null) {
				mListener.onAdvertisingItemReady(this);
			}
			AdReport = sb.toString();
			reportImpression();
		}

		@Override
		public void onRequestAd(AdMarvelView adMarvelView) {
			if (Diagnostics.getInstance().isEnabled(3)) {
				Diagnostics.i("AdvertisingCache", "onRequestAd - admarvel");
			}
			timestamp = new Date().getTime();
		}

		@Override
		public void onClose(){
			if (Diagnostics.getInstance().isEnabled(3)) {
				Diagnostics.i("AdvertisingCache", "onClose() - admarvel");
			}
		}
		
		@Override
		public void onExpand() {
			if (Diagnostics.getInstance().isEnabled(3)) {
				Diagnostics.i("AdvertisingCache", "onExpand - admarvel");
			}
		}

		/**
		 * Nexage advertising event processing
		 */
		
		@Override
		public void onFailedToReceiveAd(NexageBaseAdView view) {
			Diagnostics.w("AdvertisingCache", "onFailedToReceiveAd - nexage");
			mFailures++;
			timestamp = 1;
			AdView.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onReceiveAd(NexageBaseAdView view) {
			if (Diagnostics.getInstance().isEnabled(3)) {
				Diagnostics.i("AdvertisingCache", "onReceiveAd - nexage");
			}
			timestamp = new Date().getTime();
			mFailures = 0;
			StringBuilder sb = new StringBuilder();
			sb.append(AdvertisingCache.provider_param).append(provider.AdMethod).append(",");
			sb.append(AdvertisingCache.siteid_param).append(AppSettings.getInstance().nexage_siteid()).append(",");
			sb.append(AdvertisingCache.partnerid_param);
			if(mListener != null) {
				mListener.onAdvertisingItemReady(this);
			}
			AdReport = sb.toString();
			reportImpression();
			AdView.setVisibility(View.VISIBLE);
		}



		/**
		 * XAD Event Listeners
		 */
		@Override
		public void onClickAd(XadView view, String url) {
			if (Diagnostics.getInstance().isEnabled(3)) {
				Diagnostics.i("AdvertisingCache", "onClickAd - xad");
			}
			reportClick();
		}

		@Override
		public void onFailedToReceiveAd(XadView view, int errorCode, int reason) {
			Diagnostics.w("AdvertisingCache", "onFailedToReceiveAd - xad - " + provider.AdTab);
			mFailures++;
			timestamp = 1;
			mContent = null;
		}

		@Override
		public void onReceiveAd(XadView view) {
			if (Diagnostics.getInstance().isEnabled(3)) {
				Diagnostics.i("AdvertisingCache", "onReceiveAd - xad - " + provider.AdTab);
			}
			timestamp = new Date().getTime();
			mFailures = 0;
			StringBuilder sb = new StringBuilder();
			sb.append(AdvertisingCache.provider_param).append(provider.AdMethod).append(",");
			sb.append(AdvertisingCache.siteid_param).append(",");
			sb.append(AdvertisingCache.partnerid_param).append(AppSettings.getInstance().xad_partnerid());
			if(mListener != null) {
				mListener.onAdvertisingItemReady(this);
			}
			AdReport = sb.toString();
			mContent = view.getListingContent();
			reportImpression();
		}

		@Override
		public void onRequestAd(XadView view) {
			if (Diagnostics.getInstance().isEnabled(3)) {
				Diagnostics.i("AdvertisingCache", "onRequestAd - xad - " + provider.AdTab);
			}
			timestamp = new Date().getTime();
		}
		
		
		/**
		 * YOC Event Listeners
		 */
		@Override
		public void onAdDownloadComplete(SmartAdServerAdView view) {
			if(mListener != null) {
				mListener.onAdvertisingItemReady(this);
			}
		}

		@Override
		public void onAdDownloadFailed(SmartAdServerAdView view) {
			Diagnostics.w("AdvertisingCache", "onAdDownloadFailed - YOC - " + provider.AdTab);
			mFailures++;
			timestamp = 1;
		}

		@Override
		public void onAdImageDownloadComplete(SmartAdServerAdView view, boolean b) {
			if(mListener != null) {
				mListener.onAdvertisingItemReady(this);
			}
		}

		@Override
		public void onAdImageDownloadFailed(SmartAdServerAdView view, boolean b) {
			Diagnostics.w("AdvertisingCache", "onAdImageDownloadFailed - YOC - " + provider.AdTab);
			mFailures++;
			timestamp = 1;	
		}

		@Override
		public void onClick(SmartAdServerAdView view) {
			if (Diagnostics.getInstance().isEnabled(3)) {
				Diagnostics.i("AdvertisingCache", "onClickAd - YOC");
			}
			reportClick();
		}

		/**
		 * Only non-empty for DFP items.
		 */
		public String getAdUnitName(){
			return provider.adUnitName;
		}
	}
	
	/**
	 * For MPP items it is invoked on a worker thread, not the UI thread.
	 */
	public interface AdvertisingItemReadyListener {
		public void onAdvertisingItemReady(AdvertisingItem item);
	}
	
	
	/**
	 * Runnable processes
	 */		

	private final Runnable mMediaProc = new Runnable() {
		// One HttpRequest is reused for every request this thread handles.
		public void run() {
			HttpRequest hr = new HttpRequest();
			synchronized(csMediaThread) {
				try {
					while (true) {
						// The worker holds csMediaThread the whole time and releases it only
						// inside wait(). A caller that synchronizes on it while the worker is
						// draining blocks until the worker waits again.
						// A request pushed before this thread first waits, or while it drains, is
						// already queued: wait only when there is none.
						while (mMediaRequests.isEmpty()) {
							csMediaThread.wait();
						}
						// Lets pushMediaRequest skip notify while the loop below is still
						// draining.
						mBusy = true;						
						while (true) { 
							AdvertisingItem item = popMediaRequest();
							if (item == null) 
								break;
							item.handleNextRequest(hr);
						}
						mBusy = false;
					}
				} catch (IllegalMonitorStateException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Same worker pattern as mMediaProc, draining the one-element image queue.
	 */
	private final Runnable mImageProc = new Runnable() {
		public void run() {
			HttpRequest hr = new HttpRequest();
			synchronized(csImageThread) {
				try {
					while (true) {
						while (mImageRequests.isEmpty()) {
							csImageThread.wait();
						}
						iBusy = true;
						while (true) { 
							AdvertisingItem item = popImageRequest();
							if (item == null) 
								break;
							item.handleNextRequest(hr);
						}
						iBusy = false;
					}
				} catch (IllegalMonitorStateException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onRequestInterstitialAd() {
		
	}

	/**
	 * Displays in the activity stored at request time, then allows the next request.
	 */
	@Override
	public void onReceiveInterstitialAd(
			AdMarvelUtils.SDKAdNetwork sdkAdNetwork, String publisherId, AdMarvelAd adMarvelAd) {
		adMarvelInterstitial.displayInterstitial(activityInterstitial, sdkAdNetwork, publisherId, adMarvelAd);
		loadingInterstitial = false;
	}

	/**
	 * Clears the flag so that the next trigger can request again.
	 */
	@Override
	public void onFailedToReceiveInterstitialAd(
			AdMarvelUtils.SDKAdNetwork sdkAdNetwork, String publisherId, int errorCode, AdMarvelUtils.ErrorReason errorReason) {
		Log.e(ADMARVEL, "onFailedToReceiveInterstitialAd; errorCode: " + errorCode + " errorReason: " + errorReason.toString());
			loadingInterstitial = false;
	}

	/**
	 * Kept so that onCloseInterstitialAd can finish the video activity.
	 */
	@Override
	public void onAdMarvelVideoActivityLaunched(
			AdMarvelVideoActivity adMarvelVideoActivity) {
		this.adMarvelVideoActivity = adMarvelVideoActivity;
	}

	@Override
	public void onAdmarvelActivityLaunched(AdMarvelActivity adMarvelActivity) {
		this.adMarvelActivity = adMarvelActivity;
	}
	

	@Override
	public void onClickInterstitialAd(String url) {
		
	}

	/**
	 * Finishes the regular AdMarvel activity if one is held, otherwise the video activity, and
	 * drops the reference.
	 */
	@Override
	public void onCloseInterstitialAd() {
		if (adMarvelActivity != null) {
			adMarvelActivity.finish();
			adMarvelActivity = null;
		} else {
			if (adMarvelVideoActivity != null) {
				adMarvelVideoActivity.finish();
				adMarvelVideoActivity = null;
			}
		}
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	/**
	 * Google AdListener failure for the DFP interstitial; it clears the flag so that a later
	 * trigger can retry.
	 */
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		Log.e(DFP, "onFailedToReceiveAd; errorCode: " + errorCode);
		loadingInterstitial = false;
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	/**
	 * Reacts only to the cached DFP interstitial. It shows the ad if ready and clears the flag
	 * either way.
	 */
	@Override
	public void onReceiveAd(Ad ad) {
		if (ad == dfpInterstitial) {
			if (dfpInterstitial.isReady()) {
				dfpInterstitial.show();
			}
			loadingInterstitial = false;
		}
	}	
}
