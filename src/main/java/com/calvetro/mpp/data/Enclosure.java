package com.calvetro.mpp.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Media attached to a story: an image, audio, video or the full story, with its caption.
 */
public class Enclosure {
	public static final String TYPE_FULLSTORY = "text/html";

	private String mType;
	private String mUrl;
	private String mItemId;
	private String mContent = "";
	private byte[] mData = null;
	private Bitmap mBitmap = null;

	public Enclosure(String type, String url, String itemId) {
		mType = type;
		mUrl = url;
		mItemId = itemId;
	}

	public String getType() {
		return mType;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getItemId() {
		return mItemId;
	}

	/**
	 * The caption, or the text of a full-story enclosure.
	 */
	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public boolean isImage() {
		return mType.startsWith("image");
	}

	public void setData(byte[] data) {
		mData = data;
		mBitmap = null;
	}

	/**
	 * Decoded once its bytes are loaded; null before.
	 */
	public Bitmap getBitmap() {
		if (mBitmap == null && mData != null) {
			mBitmap = BitmapFactory.decodeByteArray(mData, 0, mData.length);
		}
		return mBitmap;
	}
}
