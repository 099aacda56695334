/*
 * Keeps the catalog of bookmarks and feeds as a lazily created singleton. getInstance first tries
 * the binary cache file through CacheFileTool, which calls Deserialize. Only when a context exists
 * and that load fails does it parse the bundled catalog XML with CatalogHandler, which fills both
 * insertion-ordered maps and, at the end of the document, passes the root element's attributes to
 * AppSettings. SaveToCache writes the state back through Serialize, so Serialize and Deserialize
 * must keep the same field order; the three flags travel with the cache file.
 */
package com.calvetro.mpp.data;

import android.content.Context;

import com.calvetro.mpp.common.CacheFileTool;
import com.calvetro.mpp.debug.Diagnostics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The catalog: bookmarks and feeds. Loaded from its cache file, else from the shipped catalog
 * (assets/catalog.xml), whose root attributes are server behaviors for AppSettings.
 */
public class GroupDataCache implements ISerializable {

	private static final String TAG = "GroupDataCache";
	private static final String CACHE_FILENAME = "catalog.dat";
	private static final String CATALOG_FILE = "catalog.xml";

	private static GroupDataCache mInstance = null;

	private final LinkedHashMap<String, Bookmark> mBookmarks = new LinkedHashMap<String, Bookmark>();
	private final LinkedHashMap<String, Feed> mFeeds = new LinkedHashMap<String, Feed>();
	private boolean mNotificationsPending = false;
	private boolean mParentAccountModified = false;
	private boolean mIgnoreDefaults = false;

	public static synchronized GroupDataCache getInstance() {
		if (mInstance == null) {
			mInstance = new GroupDataCache();
			Context context = Configuration.getApplicationContext();
			// With no application context neither source is read, and the empty catalog stays in
			// mInstance for every later call.
			if (context != null && !new CacheFileTool(CACHE_FILENAME, context, true).Load(mInstance)) {
				mInstance.LoadCatalog(context);
			}
		}
		return mInstance;
	}

	public static boolean SaveToCache() {
		// Does nothing and returns false until getInstance has created the catalog.
		return mInstance != null && new CacheFileTool(CACHE_FILENAME, Configuration.getApplicationContext(), true).Save(mInstance);
	}

	private void LoadCatalog(Context context) {
		try {
			InputStream in = context.getAssets().open(CATALOG_FILE);
			SAXParserFactory.newInstance().newSAXParser().parse(in, new CatalogHandler());
			in.close();
			// Reached only after a complete parse, so a freshly read catalog leaves notifications
			// pending until resetNotifications clears them.
			mNotificationsPending = true;
		} catch (Exception e) {
			// Any read or parse error is only logged; bookmarks and feeds stored before the error
			// stay in the maps, and endDocument is not reached, so AppSettings gets no attributes.
			Diagnostics.e(TAG, e);
		}
	}

	public List<Bookmark> getBookmarks() {
		return new ArrayList<Bookmark>(mBookmarks.values());
	}

	public Bookmark getBookmarkById(String id) {
		return id != null ? mBookmarks.get(id) : null;
	}

	public Feed getFeedById(String id) {
		return id != null ? mFeeds.get(id) : null;
	}

	/**
	 * The id of the bookmark with that path, or "" when none has it.
	 */
	public String getBookmarkIdFromPath(String path) {
		// Linear scan in catalog order; when paths repeat, the first bookmark with a matching Path
		// wins.
		for (Bookmark bookmark : mBookmarks.values()) {
			if (bookmark.Path.equals(path)) {
				return bookmark.Id;
			}
		}
		return "";
	}

	public void resetNotifications() {
		mNotificationsPending = false;
	}

	public void setParentAccountModifiedFlag() {
		mParentAccountModified = true;
	}

	public void setIgnoreDefaultsFlag() {
		mIgnoreDefaults = true;
	}

	@Override
	public boolean Serialize(DataOutputStream writer) throws IOException {
		// Layout: the three flags, then a count-prefixed list of bookmarks, then a count-prefixed
		// list of feeds written as three UTF strings each; Deserialize reads back in exactly this
		// order.
		writer.writeBoolean(mNotificationsPending);
		writer.writeBoolean(mParentAccountModified);
		writer.writeBoolean(mIgnoreDefaults);
		writer.writeInt(mBookmarks.size());
		for (Bookmark bookmark : mBookmarks.values()) {
			bookmark.Serialize(writer);
		}
		writer.writeInt(mFeeds.size());
		for (Feed feed : mFeeds.values()) {
			writer.writeUTF(feed.Id);
			writer.writeUTF(feed.Label);
			writer.writeUTF(feed.Link);
		}
		return true;
	}

	@Override
	public boolean Deserialize(DataInputStream reader, int version) throws IOException {
		mNotificationsPending = reader.readBoolean();
		mParentAccountModified = reader.readBoolean();
		mIgnoreDefaults = reader.readBoolean();
		// Entries are added to whatever the maps already hold, so a repeated id keeps only the
		// last one read; a count of zero or less reads nothing.
		for (int count = reader.readInt(); count > 0; --count) {
			Bookmark bookmark = Bookmark.Deserialize(reader);
			mBookmarks.put(bookmark.Id, bookmark);
		}
		for (int count = reader.readInt(); count > 0; --count) {
			Feed feed = new Feed(reader.readUTF(), reader.readUTF(), reader.readUTF());
			mFeeds.put(feed.Id, feed);
		}
		return true;
	}

	/**
	 * The root's attributes are handed to AppSettings once the bookmarks they may name by path are
	 * read.
	 */
	private class CatalogHandler extends DefaultHandler {
		private AttributesImpl mRootAttributes = null;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) {
			if (mRootAttributes == null) {
				// The first element seen is the root; its attributes are copied because a SAX
				// parser may reuse the Attributes object once this call returns.
				mRootAttributes = new AttributesImpl(atts);
			} else if (qName.equals("bookmark")) {
				Bookmark bookmark = new Bookmark(get(atts, "id"), get(atts, "label"), get(atts, "path"), get(atts, "content"), get(atts, "attrs"));
				// A later bookmark with the same id replaces the earlier one but keeps the earlier
				// one's position in the LinkedHashMap.
				mBookmarks.put(bookmark.Id, bookmark);
			} else if (qName.equals("feed")) {
				Feed feed = new Feed(get(atts, "id"), get(atts, "label"), get(atts, "link"));
				mFeeds.put(feed.Id, feed);
			}
		}

		@Override
		public void endDocument() {
			// Passes this cache, whose bookmarks are complete by now, so AppSettings can look them
			// up while it handles the root attributes.
			AppSettings.getInstance().handleBehaviorAttributes(GroupDataCache.this, mRootAttributes);
		}

		private String get(Attributes atts, String name) {
			// Turns an absent attribute into an empty string, so the constructed bookmarks and
			// feeds hold no null fields.
			String value = atts.getValue(name);
			return value != null ? value : "";
		}
	}
}
