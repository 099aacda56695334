/*
 * Static helpers that turn content actions into Android intents: opening ad clicks and article
 * links, playing video, dialing, showing maps and launching the item and image viewers. They also
 * drive one shared MediaPlayer for audio, where mPlayer and mAudioFile are static state read and
 * changed by playAudio, both pauseAudio methods, isPlayingAudio and the error listener. SaveStory
 * toggles a story's saved flag, keeps the saved bookmark in step, persists it and notifies the
 * item and group caches. Launchers that may receive a non-Activity context add
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from such a context.
 */
package com.calvetro.mpp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import com.calvetro.mpp.GenericActivity;
import com.calvetro.mpp.ImageViewerActivity;
import com.calvetro.mpp.ItemViewerActivity;
import com.calvetro.mpp.data.AdvertisingCache;
import com.calvetro.mpp.data.BaseItem;
import com.calvetro.mpp.data.BookmarkItem;
import com.calvetro.mpp.data.Configuration;
import com.calvetro.mpp.data.Enclosure;
import com.calvetro.mpp.data.GroupDataCache;
import com.calvetro.mpp.data.ItemsDataCache;
import com.calvetro.mpp.debug.Diagnostics;
import com.calvetro.mpp.widget.BaseItemsAdapter;
import com.halifaxmediagroup.NewsHerald.R;

import java.io.IOException;
import java.net.URLEncoder;

public class ContentUtils {

	private static final String TAG = "ContentUtils"; // used for logging

	/**
	 * Exists because MediaListener is a non-static inner class, so static code needs an enclosing
	 * instance to create it.
	 */
	private static ContentUtils mInstance = new ContentUtils();
	/**
	 * Created lazily by the first playAudio call and reused for every later track; null until
	 * then.
	 */
	private static MediaPlayer mPlayer = null;
	/**
	 * An empty string means no file is loaded. Stops and failures reset it to "", so the next
	 * playAudio loads the URL from the start instead of resuming.
	 */
	private static String mAudioFile = ""; // used for tracking if current audio file is playing
	private static MediaListener mMediaListener = null;
	
	
	/**
	 * Ad click URLs and item links have every occurrence of this prefix replaced with HTTP before
	 * they are parsed into a Uri.
	 */
	private static final String WAP = "wap://";
	private static final String HTTP = "http://";

	/**
	 * Does nothing when the click URL is empty. The click is reported before startActivity, so it
	 * is counted even if no app handles the view intent.
	 */
	public static void showAd(Context context, AdvertisingCache.AdvertisingItem adItem) {
		// Here is where the Ad would be opened
		if (adItem.AdImageClickUrl.length() != 0) {
			adItem.reportClick();
			String url = adItem.AdImageClickUrl.replace(WAP, HTTP);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (!(context instanceof Activity)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		}
	}

	/**
	 * A null url is ignored. An enclosure typed "video/web" (any case) opens through whatever
	 * handles ACTION_VIEW. Anything else, including a url that matches no enclosure, goes to the
	 * app's own video action with the bookmark id, article id and url as extras.
	 */
	public static void playVideo(Context context, BaseItem item, String url) {
        if (url != null) {
            Intent intent = new Intent();
            Enclosure enclosure = item.getEnclosureWithUrl(url);

            if (enclosure != null && enclosure.getType().equalsIgnoreCase("video/web")) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
            } else {
                intent.setAction("com.halifaxmediagroup.NewsHerald.VIEW_VIDEO");
                intent.putExtra("bookmark", item.getBookmarkId());
                intent.putExtra("article", item.getId());
                intent.putExtra("media_url", url);

                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
            context.startActivity(intent);
        }
    }

	/**
	 * True only when a player exists, url is the loaded file and playback is active; a paused or
	 * stopped file gives false.
	 */
	public static boolean isPlayingAudio( String url) {
	    if (mPlayer != null && mAudioFile.equals(url) && mPlayer.isPlaying()) {
	        return true;
	    }
	    return false;
	}
	
    /**
     * Same url as loaded: resumes with start(). Another url: resets the player, records the url,
     * loads it synchronously with prepare(), which blocks the caller until ready, then starts. For
     * example, play A then pauseAudio(ctx, A) then play A resumes A; play A then play B stops A
     * and loads B. The completion listener is replaced on every call.
     */
    public static void playAudio(Context context, String url, MediaPlayer.OnCompletionListener listener) {
        if (url != null) {
            // The error listener is attached once and stays for the player's lifetime.
            if (mPlayer == null) {
            	mPlayer = new MediaPlayer();
            	mMediaListener = mInstance.new MediaListener();
            	mPlayer.setOnErrorListener(mMediaListener);
            }
            try {
                mPlayer.setOnCompletionListener(listener);
	            if (mAudioFile.equals(url)) {
	                // currently selected audio is the same file that is in the player
	            	// so let's start playback from this paused state.
                    mPlayer.start();
	            } else {
	                // reset() returns the player to the idle state, where setDataSource is
	                // allowed.
	                if (mPlayer.isPlaying()) {
	                    mPlayer.stop();
	                    mPlayer.reset();
	                } else {
	                    mPlayer.reset();
	                }
	                // Set before loading; if loading throws, the catch blocks clear it again so
	                // the half-loaded url is never treated as resumable.
	                mAudioFile = url;
                    mPlayer.setDataSource(url);
                    mPlayer.prepare();
	                mPlayer.start();
	            }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                mAudioFile = "";
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mAudioFile = "";
            } catch (IOException e) {
                e.printStackTrace();
                mAudioFile = "";
            }
        } 
	}

    /**
     * Stops rather than pauses and clears the tracked file, so any later playAudio reloads from
     * the beginning.
     */
    public static void pauseAudio() {
        if (mPlayer != null) {
            mAudioFile = "";
            mPlayer.stop();
        }            
    }

    /**
     * Pauses only when url is the loaded file, which keeps mAudioFile so playAudio resumes. For
     * another url it stops whatever is loaded and clears the tracking.
     */
    public static void pauseAudio(Context context, String url) {
        if (url != null && mPlayer != null) {
            if (mAudioFile.equals(url)) {
                mPlayer.pause();
            } else {
                mAudioFile = "";
                mPlayer.stop();
            }
        }
    }
    
    // handling media player callbacks from system
    class MediaListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

        public void onPrepared(MediaPlayer mp) {
        	Diagnostics.d(TAG,"MediaListener.onPrepared");
        	mp.start();
        }
    	
		/**
		 * Clears the tracked file so the next play reloads. Returning false makes MediaPlayer go
		 * on to call the completion listener set in playAudio.
		 */
		public boolean onError(MediaPlayer mp, int what, int extra) {
	    	// TODO: Need to have something that that the content won't play.  Possibly a dialog box.
	    	// TODO: Need to figure out how to handle when not an audio type	    	
        	Diagnostics.d(TAG,"MediaListener.onError - what=" + what);
	    	Toast.makeText(Configuration.getApplicationContext(), "Unable to play item at this time.", Toast.LENGTH_SHORT)
	    			.show();
	    	mAudioFile = "";
            return false;
        }
    }

    /**
     * adapter must be non-null. Bookmark and story ids are added only for a BaseItem, and the
     * adapter's item order only when it uses a custom sort.
     */
    public static void viewItemDetail(Context context, Object item, BaseItemsAdapter adapter) {
		Intent intent = new Intent(context, ItemViewerActivity.class);
		if (item instanceof BaseItem) {
			intent.putExtra("BOOKMARKID", adapter.getBookmarkId());
			intent.putExtra("STORY_ID", ((BaseItem)item).getId());
		}
		if (adapter.usesCustomSort()) {
			intent.putExtra("ITEMS_ORDER", adapter.getItemsOrder());
		}
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
    }

    /**
     * Same extras as viewItemDetail, but opens ImageViewerActivity.
     */
    public static void viewFullImages(Context context, Object item, BaseItemsAdapter adapter) {
		Intent intent = new Intent(context, ImageViewerActivity.class);
		if (item instanceof BaseItem) {
			intent.putExtra("BOOKMARKID", adapter.getBookmarkId());
			intent.putExtra("STORY_ID", ((BaseItem)item).getId());
		}
		if (adapter.usesCustomSort()) {
			intent.putExtra("ITEMS_ORDER", adapter.getItemsOrder());
		}
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
    
    /**
     * ITEMPOSITION is added only for position > 0, so 0 or a negative value leaves the extra
     * absent.
     */
    public static void viewFullImages(Context context, String bookmarkid, String storyid, int position) {
		Intent intent = new Intent(context, ImageViewerActivity.class);
		intent.putExtra("BOOKMARKID", bookmarkid);
		intent.putExtra("STORY_ID", storyid);
		if (position > 0) {
			intent.putExtra("ITEMPOSITION", position);
		}
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
    
    /**
     * A null item is ignored. With the external browser enabled, the link is opened by
     * ACTION_VIEW; otherwise GenericActivity hosts a web controller with the webview layout and
     * the URL. Any exception while building or starting the intent is logged and swallowed.
     */
    public static void openInBrowser(Context context, BaseItem item) {
        if (item != null) {
        	Intent intent = null;
        	try {
        		if (Configuration.externalBrowserEnabled()) {
        			intent = new Intent(Intent.ACTION_VIEW);
        			Uri url = Uri.parse(item.getItemLink().replace(WAP, HTTP));
        			intent.setData(url);
        		}
        		else {
        			intent = new Intent(context, GenericActivity.class);
        			intent.putExtra("ACTIVITYCONTROLLER", "com.calvetro.mpp.controller.activity.Web");
        			intent.putExtra("LAYOUT_ID", R.layout.webview_activity);
        			intent.putExtra("WebViewUrl", item.getItemLink().replace(WAP,HTTP));
        		}

        		if (!(context instanceof Activity)) {
        			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		}
        		context.startActivity(intent);
        	}
        	catch (Exception e) {
        		Diagnostics.e(TAG,e);
        	}
        	
        }
    }
    
    /**
     * Uses the current activity context when there is one, falling back to the application
     * context, which then needs NEW_TASK. ACTION_DIAL only opens the dialer with the number filled
     * in; the number is appended to "tel:" unencoded.
     */
    public static void dialPhone(String phn) {
    	if (phn != null) {
    		Context context = Configuration.getActivityContext();
    		if (context == null)
    			context = Configuration.getApplicationContext();
    		Intent intent = new Intent(Intent.ACTION_DIAL);
    		if (!(context instanceof Activity)) {
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		}
    		Uri url = Uri.parse("tel:" + phn);
    		intent.setData(url);
    		context.startActivity(intent);
    	}
    }

    /**
     * location is inserted unchanged, e.g. "1.5,2.5" gives "geo:1.5,2.5?&z=20".
     */
    public static void mapLatLong(String location) {
    	map(location, null);
    }

    /**
     * The address is form-encoded, e.g. "12 Main St" gives "geo:0,0?q=12+Main+St&z=20".
     */
    public static void mapAddress(String address) {
    	map(null, address);
    }

    /**
     * location wins when both are given. With neither, it logs and returns without launching
     * anything.
     */
    private static void map(String location, String address) {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	
    	StringBuilder uri = new StringBuilder();
    	uri.append("geo:");
    	if (location != null) {
	    	uri.append(location).append("?");
    	}
    	else if (address != null) {
	    	// The one-argument encode uses the platform default charset and turns spaces into '+'.
	    	uri.append("0,0?q=").append(URLEncoder.encode(address));
    	}
    	else {
    		Diagnostics.e(TAG, "No valid specification for map request");
    		return;
    	}
    	uri.append("&z=20");

    	intent.setData(Uri.parse(uri.toString()));

    	Context context = Configuration.getActivityContext();
		if (context == null)
			context = Configuration.getApplicationContext();
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
    }
    
    /**
     * item and bookmarkId must be non-null. With no saved bookmark nothing happens, and no toast
     * is shown. A duplicate is resolved first so the flag lands on the real story. Saving adds
     * item.clone() marked saved and re-sorts; unsaving clears the flag and removes the item.
     */
    public static void SaveStory(Context context, BaseItem item, String bookmarkId) {
    	// If item is dup, get the original (not the symbolic clone)
    	if (item.isDupItem()) {
    		item = item.resolveDupItem();
    	}
    	
		ItemsDataCache icache = ItemsDataCache.getInstance();
		BookmarkItem savedBookmark = icache.getBookmarkForSaved();
		
        int toastId = R.string.fav_toast;
        if (savedBookmark != null) {
	    	// beforecount is taken before the change so it can be compared with aftercount below.
	    	int aftercount, beforecount = savedBookmark.getItemsCount();
	        if (!item.isSaved()) {
				BaseItem saved_story = item.clone();
				saved_story.setSaved(true);
				// The live item is flagged too, not just the clone added to the saved bookmark.
				item.setSaved(true);
				savedBookmark.AddItem(saved_story);
				savedBookmark.Sort();
	        } else {
	        	item.setSaved(false);
	        	toastId = R.string.fav_toast_remove;
	        	savedBookmark.RemoveItem(item);		        	
	        }
	        if (bookmarkId.equals("GSAVED")) {
	        	// find original and set the flag to ensure linkage
				BookmarkItem originalBmark = icache.getBookmarkItemById(item.getBookmarkId());
				// A missing original bookmark or story is silently skipped.
				if (originalBmark != null) {
					BaseItem orgStory = originalBmark.getItem(item.getId());
					if (orgStory != null) {
						orgStory.setSaved(item.isSaved());
						originalBmark.SetDirty();
					}
				}        
	        }
    		if (context != null) {
        		Toast.makeText(context, context.getText(toastId), Toast.LENGTH_SHORT).show();
    		}
			aftercount = savedBookmark.getItemsCount();
	        savedBookmark.SaveBookmarkItem();
			icache.setDirty();
			// Flags fire on transitions to or from empty. Example: 0 items, save one: before 0,
			// after 1, so both flags are set. 1 item, unsave it: before 1, after 0, so only the
			// modified flag is set. 3 items, save: neither flag is set.
			if (aftercount == 0 || beforecount == 0) {
				GroupDataCache.getInstance().setParentAccountModifiedFlag();
			}
			if (beforecount == 0) {
				GroupDataCache.getInstance().setIgnoreDefaultsFlag();
			}
			ItemsDataCache.getInstance().notifyPossibleChanges();
			GroupDataCache.getInstance().resetNotifications();
        }
    }
}
