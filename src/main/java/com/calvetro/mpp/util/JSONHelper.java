/*
 * Serializes articles and bookmarks into org.json objects. jsonAllBookmarks calls jsonBookmarkItem
 * for each bookmark, which calls jsonBaseItem for each article, which calls jsonEnclosure for each
 * enclosure. Every level catches JSONException and prints it, so a failing put leaves a partly
 * filled object instead of throwing, and null input gives an empty object. When diagnostics are
 * enabled, the full dump is also written to app.json on external storage.
 */
package com.calvetro.mpp.util;

import android.os.Environment;

import com.calvetro.mpp.data.AppSettings;
import com.calvetro.mpp.data.BaseItem;
import com.calvetro.mpp.data.BookmarkItem;
import com.calvetro.mpp.data.Enclosure;
import com.calvetro.mpp.data.ItemsDataCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {
	
	public static final String BEHAVIORS = "behaviors";
	public static final String FOLDERS = "folders";
	public static final String SUBFOLDERS = "subfolders";
	public static final String FEEDS = "feeds";
	/**
	 * Several keys share the string "id" or "title"; they never collide because each is used in a
	 * different object.
	 */
	public static final String BOOKMARK_ID = "id";
	public static final String BOOKMARK_TITLE = "title";
	public static final String ARTICLES = "articles";
	public static final String FEED_ID = "id";
	public static final String FEED_TITLE = "title";
	
	public static final String ARTICLE_ID = "id";
	public static final String AUTHOR = "author";
	public static final String CONTENT = "content";
	public static final String EXCPEPT = "excerpt";
	public static final String FULLSTORY = "hasFullStory";
	public static final String ICON = "icon";
	public static final String IMAGES = "images";
	public static final String CAPTION = "caption";
	public static final String TYPE = "type";
	public static final String LINK = "link";
	public static final String PAID = "premium";
	public static final String TITLE = "title";
	public static final String UPDATED = "updated";
	public static final String PUBLISHED = "pubDate";
	
	public static final String ENCLOSURES = "enclosures";
	
	/**
	 * A null enclosure gives {}. On Android, putting a null value removes the key, so a null
	 * getter leaves that field out.
	 */
	private static JSONObject jsonEnclosure(Enclosure enclosure) {
		JSONObject json = new JSONObject();
		if (enclosure != null) {
			try {
				json.put(CAPTION, enclosure.getContent());
				json.put(LINK, enclosure.getUrl());				
				json.put(TYPE, enclosure.getType());
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return json;
	}
	
	/**
	 * getStoryText() must be non-null, since its length is taken. hasFullStory is true when a
	 * full-story enclosure exists. Entries from getImages() are split by isImage() into the images
	 * and enclosures arrays.
	 */
	public static JSONObject jsonBaseItem(BaseItem item) {
		JSONObject json = new JSONObject();		
		if (item != null) {
			try {
				json.put(ARTICLE_ID, item.getId());
				json.put(AUTHOR, item.getAuthor());
				json.put(CONTENT, item.getStoryText());
				// Excerpt is the first 200 UTF-16 chars: 350-char text keeps chars 0 to 199, and
				// 120-char text is kept whole.
				if (item.getStoryText().length() > 200) {
					json.put(EXCPEPT, item.getStoryText().substring(0,200));
				} else {
					json.put(EXCPEPT, item.getStoryText());					
				}
				json.put(FULLSTORY, item.getFSEnclosure() != null ? true : false);
				json.put(LINK, item.getItemLink());
				json.put(PAID, item.isPaid());
				json.put(TITLE, item.getTitle());
				json.put(UPDATED, item.getLastUpdated());
				json.put(PUBLISHED, item.getTimestampLong());

				JSONArray enclosures = new JSONArray();				
				JSONArray images = new JSONArray();				
				for (Enclosure enc : item.getImages()) {
					if (enc.isImage()) {
						images.put(jsonEnclosure(enc));						
					}
					else {
						enclosures.put(jsonEnclosure(enc));
					}
				}
				json.put(ENCLOSURES, enclosures);
				json.put(IMAGES, images);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
	
	/**
	 * The id/title block and the articles block have separate try blocks, so a failure in one
	 * doesn't stop the other. Articles follow getItems() order.
	 */
	public static JSONObject jsonBookmarkItem(BookmarkItem bookmark) {
		JSONObject json = new JSONObject();
		if (bookmark != null) {
			try { 
				json.put(BOOKMARK_ID,bookmark.Id); 
				json.put(BOOKMARK_TITLE,bookmark.Label);	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONArray articles = new JSONArray();
			try {
				for (BaseItem item : bookmark.getItems()) {
					articles.put(jsonBaseItem(item));
				}
				json.put(ARTICLES,articles);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
		
	}
	
	/**
	 * Each bookmark becomes one folder whose feeds array has two entries: the full bookmark object
	 * (id, title, articles), then a short id/title object. The result looks like
	 * {"folders":[{"feeds":[{...articles},{id,title}]},...]}.
	 */
	public static JSONObject jsonAllBookmarks() {
		JSONObject json = new JSONObject();
		try {
			JSONArray folders = new JSONArray();			
			
			ItemsDataCache dcache = ItemsDataCache.getInstance();
			for (BookmarkItem bookmark : dcache.getAllBookmarkItems()) {
				JSONArray feeds = new JSONArray();			
				feeds.put(jsonBookmarkItem(bookmark));
				
				JSONObject feedObject = new JSONObject();				
				feedObject.put(FEED_ID,bookmark.Id);
				feedObject.put(FEED_TITLE,bookmark.Label);

				feeds.put(feedObject);

				folders.put(new JSONObject().put(FEEDS, feeds));							
			}			
			
			json.put(FOLDERS, folders);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// With diagnostics on, every call rewrites the dump file as a side effect.
		if (AppSettings.getInstance().getDiagnosticsEnabled()) {
			jsonSaveToFile(json);
		}
		return json;		
	}
	
	/**
	 * Deletes and recreates app.json at the external storage root, then writes the JSON text's
	 * default-charset bytes through the buffer, one byte per write call. Failures are printed, not
	 * thrown; a failed createNewFile still proceeds to opening the stream.
	 */
	public static void jsonSaveToFile(JSONObject json) {
		if (json != null) {
			File sdCard = Environment.getExternalStorageDirectory();
	        File sdFile = new File(sdCard.getAbsolutePath() + "/app.json");
	        try {
	            if (sdFile.exists()) {
	                sdFile.delete();
	            }
	            sdFile.createNewFile();
	        } catch (IOException ioe) {
	        	ioe.printStackTrace();
	        }
	        try {
				BufferedOutputStream buffer = new BufferedOutputStream(new FileOutputStream(sdFile));
				int i;
				byte[] bytes = json.toString().getBytes();
				for (i = 0; i < bytes.length ; i++) { 
					buffer.write(bytes,i,1);
				}
				buffer.close();
	        } catch (Exception ex) {
	        	ex.printStackTrace();
	        }
		}
	}
}
