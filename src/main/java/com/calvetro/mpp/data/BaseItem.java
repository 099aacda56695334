/*
 * Holds one story's fields and its enclosures, with lookups over the enclosures, and writes and
 * reads itself field by field on a data stream. setDupOf records the bookmark that holds the
 * original, isDupItem is true when that id is non-empty, and resolveDupItem looks the story's own
 * id up in that bookmark through ItemsDataCache. clone copies the enclosure list, so adding to a
 * clone leaves this story's list alone, while both lists hold the same Enclosure objects.
 */
package com.calvetro.mpp.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A story of a bookmark. A story whose id already stands in another bookmark is a dup: it names
 * that bookmark, where resolveDupItem finds the original.
 */
public class BaseItem implements Cloneable {
	/**
	 * Every string starts empty because Serialize writes each one with writeUTF, which cannot take
	 * null.
	 */
	protected String mId = "";
	protected String mBookmarkId = "";
	protected String mTitle = "";
	protected String mAuthor = "";
	protected String mLink = "";
	protected String mStoryText = "";
	protected long mTimestamp = 0;
	protected String mLastUpdated = "";
	protected boolean mPaid = false;
	protected boolean mSaved = false;
	/**
	 * Empty means not a dup; isDupItem tests only the length.
	 */
	protected String mDupOfBookmarkId = "";
	protected ArrayList<Enclosure> mEnclosures = new ArrayList<Enclosure>();

	public BaseItem(String id, String bookmarkId) {
		mId = id;
		mBookmarkId = bookmarkId;
	}

	public String getId() { return mId; }
	public String getBookmarkId() { return mBookmarkId; }
	public String getTitle() { return mTitle; }
	public String getAuthor() { return mAuthor; }
	public String getItemLink() { return mLink; }
	public String getStoryText() { return mStoryText; }
	public long getTimestampLong() { return mTimestamp; }
	public String getLastUpdated() { return mLastUpdated; }
	public boolean isPaid() { return mPaid; }
	public boolean isSaved() { return mSaved; }

	public void setSaved(boolean saved) {
		mSaved = saved;
	}

	public void setDupOf(String bookmarkId) {
		mDupOfBookmarkId = bookmarkId;
	}

	public boolean isDupItem() {
		return mDupOfBookmarkId.length() > 0;
	}

	/**
	 * The original story, or this one when it is gone.
	 */
	public BaseItem resolveDupItem() {
		BookmarkItem bookmark = ItemsDataCache.getInstance().getBookmarkItemById(mDupOfBookmarkId);
		// Looks up this story's own id in the other bookmark, since a dup keeps the original's id.
		BaseItem original = bookmark != null ? bookmark.getItem(mId) : null;
		return original != null ? original : this;
	}

	@Override
	public BaseItem clone() {
		try {
			BaseItem item = (BaseItem) super.clone();
			// super.clone is shallow, so the list is copied here; the Enclosure objects themselves
			// stay shared.
			item.mEnclosures = new ArrayList<Enclosure>(mEnclosures);
			return item;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public void addEnclosure(Enclosure enclosure) {
		mEnclosures.add(enclosure);
	}

	/**
	 * All the enclosures, images and others.
	 */
	public List<Enclosure> getImages() {
		// Returns the live list, so a caller's changes change the story.
		return mEnclosures;
	}

	public Enclosure getEnclosureWithUrl(String url) {
		for (Enclosure enc : mEnclosures) {
			// The first enclosure with an equal url wins.
			if (enc.getUrl().equals(url)) {
				return enc;
			}
		}
		return null;
	}

	/**
	 * The index of the enclosure among the image enclosures, or -1.
	 */
	public int getImageEnclosurePosition(Enclosure enclosure) {
		// Counts only the image enclosures before the match, comparing by identity. Example: with
		// [image A, full story F, image B], B gives 1, F also gives 1 though it is not an image,
		// and an enclosure not in the list gives -1.
		int position = 0;
		for (Enclosure enc : mEnclosures) {
			if (enc == enclosure) {
				return position;
			}
			if (enc.isImage()) {
				position++;
			}
		}
		return -1;
	}

	public Enclosure getFSEnclosure() {
		for (Enclosure enc : mEnclosures) {
			if (enc.getType().equals(Enclosure.TYPE_FULLSTORY)) {
				return enc;
			}
		}
		return null;
	}

	/**
	 * True while the story has a full story whose text is not loaded.
	 */
	public boolean needsFullStory() {
		Enclosure fs = getFSEnclosure();
		return fs != null && fs.getContent().length() == 0;
	}

	/**
	 * The field order here must match Deserialize exactly, and each enclosure is written as type,
	 * url, content.
	 */
	protected void Serialize(DataOutputStream writer) throws IOException {
		writer.writeUTF(mId);
		writer.writeUTF(mBookmarkId);
		writer.writeUTF(mTitle);
		writer.writeUTF(mAuthor);
		writer.writeUTF(mLink);
		writer.writeUTF(mStoryText);
		writer.writeLong(mTimestamp);
		writer.writeUTF(mLastUpdated);
		writer.writeBoolean(mPaid);
		writer.writeBoolean(mSaved);
		writer.writeUTF(mDupOfBookmarkId);
		// The count comes first so Deserialize knows how many triples follow; zero writes none.
		writer.writeInt(mEnclosures.size());
		for (Enclosure enc : mEnclosures) {
			writer.writeUTF(enc.getType());
			writer.writeUTF(enc.getUrl());
			writer.writeUTF(enc.getContent());
		}
	}

	protected void Deserialize(DataInputStream reader) throws IOException {
		mId = reader.readUTF();
		mBookmarkId = reader.readUTF();
		mTitle = reader.readUTF();
		mAuthor = reader.readUTF();
		mLink = reader.readUTF();
		mStoryText = reader.readUTF();
		mTimestamp = reader.readLong();
		mLastUpdated = reader.readUTF();
		mPaid = reader.readBoolean();
		mSaved = reader.readBoolean();
		mDupOfBookmarkId = reader.readUTF();
		// Enclosures are appended to the existing list. The first two strings read, in written
		// order type then url, go to the constructor with this story's id, and the third becomes
		// the content.
		for (int count = reader.readInt(); count > 0; --count) {
			Enclosure enc = new Enclosure(reader.readUTF(), reader.readUTF(), mId);
			enc.setContent(reader.readUTF());
			mEnclosures.add(enc);
		}
	}
}
