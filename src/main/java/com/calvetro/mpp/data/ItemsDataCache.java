package com.calvetro.mpp.data;

import android.text.TextUtils;

import com.calvetro.mpp.common.CacheFileTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The stories of every bookmark, kept on disk through CacheFileTool, and the bookmark ids that the
 * last server response filled (the reports).
 */
public class ItemsDataCache implements ISerializable {

	public static final String SAVED_ID = "GSAVED";
	private static final String CACHE_FILENAME = "items.dat";

	private static ItemsDataCache mInstance = null;

	private final LinkedHashMap<String, BookmarkItem> mBookmarkItems = new LinkedHashMap<String, BookmarkItem>();
	private final ArrayList<String> mReports = new ArrayList<String>();
	private boolean mDirty = false;
	private Runnable mChangeListener = null;

	public static synchronized ItemsDataCache getInstance() {
		if (mInstance == null) {
			mInstance = new ItemsDataCache();
			new CacheFileTool(CACHE_FILENAME, Configuration.getApplicationContext(), true).Load(mInstance);
		}
		return mInstance;
	}

	/**
	 * Writes the cache when something changed since the last save.
	 */
	public static boolean SaveToCache() {
		ItemsDataCache cache = mInstance;
		if (cache == null || !cache.mDirty) {
			return false;
		}
		cache.mDirty = false;
		return new CacheFileTool(CACHE_FILENAME, Configuration.getApplicationContext(), true).Save(cache);
	}

	public void setDirty() {
		mDirty = true;
	}

	/**
	 * Created empty on first use for a catalog bookmark; null for an id the catalog lacks.
	 */
	public synchronized BookmarkItem getBookmarkItemById(String id) {
		BookmarkItem item = mBookmarkItems.get(id);
		if (item == null) {
			Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(id);
			if (bookmark != null) {
				item = createBookmarkItem(id, bookmark.Label);
				item.attrs = bookmark.attrs;
			}
		}
		return item;
	}

	/**
	 * The bookmark's stories, created empty when there are none yet.
	 */
	public synchronized BookmarkItem createBookmarkItem(String id, String label) {
		BookmarkItem item = mBookmarkItems.get(id);
		if (item == null) {
			item = new BookmarkItem(id, label);
			mBookmarkItems.put(id, item);
			mDirty = true;
		}
		return item;
	}

	public synchronized List<BookmarkItem> getAllBookmarkItems() {
		return new ArrayList<BookmarkItem>(mBookmarkItems.values());
	}

	public BookmarkItem getBookmarkForSaved() {
		return createBookmarkItem(SAVED_ID, "Saved");
	}

	/**
	 * The first story with that id in any bookmark, or null.
	 */
	public BaseItem getItem(String id) {
		for (BookmarkItem bookmark : getAllBookmarkItems()) {
			BaseItem item = bookmark.getItem(id);
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	public void setChangeListener(Runnable listener) {
		mChangeListener = listener;
	}

	/**
	 * Tells the list on show that the stories may have changed.
	 */
	public void notifyPossibleChanges() {
		Runnable listener = mChangeListener;
		if (listener != null) {
			listener.run();
		}
	}

	public synchronized void resetReports() {
		mReports.clear();
	}

	public synchronized void addReport(String bookmarkId) {
		mReports.add(bookmarkId);
	}

	/**
	 * "reports=" and the URL-encoded comma list of the bookmarks the last response filled, or "".
	 */
	public synchronized String getReports() {
		if (mReports.isEmpty()) {
			return "";
		}
		return "reports=" + URLEncoder.encode(TextUtils.join(",", mReports));
	}

	@Override
	public synchronized boolean Serialize(DataOutputStream writer) throws IOException {
		writer.writeInt(mBookmarkItems.size());
		for (BookmarkItem bookmark : mBookmarkItems.values()) {
			writer.writeUTF(bookmark.Id);
			writer.writeUTF(bookmark.Label);
			writer.writeUTF(bookmark.attrs);
			List<BaseItem> items = bookmark.getItems();
			writer.writeInt(items.size());
			for (BaseItem item : items) {
				item.Serialize(writer);
			}
		}
		return true;
	}

	@Override
	public synchronized boolean Deserialize(DataInputStream reader, int version) throws IOException {
		for (int count = reader.readInt(); count > 0; --count) {
			BookmarkItem bookmark = new BookmarkItem(reader.readUTF(), reader.readUTF());
			bookmark.attrs = reader.readUTF();
			for (int items = reader.readInt(); items > 0; --items) {
				RssItem item = new RssItem("", "");
				item.Deserialize(reader);
				bookmark.AddItem(item);
			}
			mBookmarkItems.put(bookmark.Id, bookmark);
		}
		mDirty = false; // what was just read needs no saving
		return true;
	}
}
