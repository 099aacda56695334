/*
 * Keeps a bookmark's stories in a list guarded by this object's lock. Every add, remove or clear
 * marks ItemsDataCache dirty. SaveBookmarkItem saves the whole items cache, not only this
 * bookmark.
 */
package com.calvetro.mpp.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The stories of one bookmark.
 */
public class BookmarkItem {
	public String Id;
	public String Label;
	public String attrs = "";
	private final ArrayList<BaseItem> mItems = new ArrayList<BaseItem>();

	public BookmarkItem(String id, String label) {
		Id = id;
		Label = label;
	}

	/**
	 * A copy, so a caller may remove stories while it loops.
	 */
	public synchronized List<BaseItem> getItems() {
		return new ArrayList<BaseItem>(mItems);
	}

	/**
	 * A linear scan returns the first story with that id, or null.
	 */
	public synchronized BaseItem getItem(String id) {
		for (BaseItem item : mItems) {
			if (item.getId().equals(id)) {
				return item;
			}
		}
		return null;
	}

	public synchronized int getItemsCount() {
		return mItems.size();
	}

	public synchronized void AddItem(BaseItem item) {
		mItems.add(item);
		SetDirty();
	}

	/**
	 * Removes the story with the same id.
	 */
	public synchronized void RemoveItem(BaseItem item) {
		// The match is by id, so a different object with the same id is removed; an unknown id
		// changes nothing and leaves the dirty flag alone.
		BaseItem stored = getItem(item.getId());
		if (stored != null) {
			mItems.remove(stored);
			SetDirty();
		}
	}

	/**
	 * Newest first.
	 */
	public synchronized void Sort() {
		Collections.sort(mItems, new Comparator<BaseItem>() {
			public int compare(BaseItem a, BaseItem b) {
				// The arguments are reversed for descending order, and Long.compare avoids the
				// overflow that subtracting timestamps could cause. Sorting does not mark the
				// cache dirty.
				return Long.compare(b.getTimestampLong(), a.getTimestampLong());
			}
		});
	}

	public synchronized void clear() {
		mItems.clear();
		SetDirty();
	}

	public void SetDirty() {
		ItemsDataCache.getInstance().setDirty();
	}

	public void SaveBookmarkItem() {
		ItemsDataCache.SaveToCache();
	}
}
