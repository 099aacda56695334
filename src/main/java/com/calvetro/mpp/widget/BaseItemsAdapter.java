/*
 * A ListView adapter that copies a bookmark's item list out of the ItemsDataCache singleton when
 * it is constructed and on each refresh call. Count, items, row text and the id order all come
 * from that held list. A bookmark id the cache does not know gives an empty list instead of null,
 * so every getter still works.
 */
package com.calvetro.mpp.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvetro.mpp.data.BaseItem;
import com.calvetro.mpp.data.BookmarkItem;
import com.calvetro.mpp.data.ItemsDataCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stories of a bookmark by title, in the bookmark's order.
 */
public class BaseItemsAdapter extends BaseAdapter {
	private final Context mContext;
	private final String mBookmarkId;
	private List<BaseItem> mItems = new ArrayList<BaseItem>();

	public BaseItemsAdapter(Context context, String bookmarkId) {
		mContext = context;
		mBookmarkId = bookmarkId;
		refresh();
	}

	/**
	 * Takes the bookmark's stories anew.
	 */
	public void refresh() {
		BookmarkItem bookmark = ItemsDataCache.getInstance().getBookmarkItemById(mBookmarkId);
		mItems = bookmark != null ? bookmark.getItems() : new ArrayList<BaseItem>();
		// Tells attached list views to redraw from the newly taken list.
		notifyDataSetChanged();
	}

	public String getBookmarkId() {
		return mBookmarkId;
	}

	/**
	 * The list keeps the bookmark's own order.
	 */
	public boolean usesCustomSort() {
		return false;
	}

	/**
	 * Returns item ids in position order, so items n3 then n1 give {"n3", "n1"}, and an unknown
	 * bookmark gives an empty array.
	 */
	public String[] getItemsOrder() {
		String[] order = new String[mItems.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = mItems.get(i).getId();
		}
		return order;
	}

	public int getCount() {
		return mItems.size();
	}

	public BaseItem getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the row id, so ids do not follow an item when a refresh reorders
		// the list.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and a new one is inflated from the platform's single-TextView
		// layout, which is why the cast to TextView holds.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false));
		view.setText(getItem(position).getTitle());
		return view;
	}
}
