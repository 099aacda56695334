/*
 * Extends BaseItem with fields that the RSS reader sets one element at a time through setField,
 * plus an optional stock symbol and a validity flag. Serialize and Deserialize append the two
 * stock fields after BaseItem's own data, so both must keep that order.
 */
package com.calvetro.mpp.data;

import com.calvetro.mpp.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A story read from the server's RSS; a stock quote when its stock element gave a symbol.
 */
public class RssItem extends BaseItem {
	private String mSymbol = "";
	private boolean mValidStock = false;

	public RssItem(String id, String bookmarkId) {
		super(id, bookmarkId);
	}

	/**
	 * Takes the text of one of the item's RSS elements.
	 */
	public void setField(String element, String text) {
		// Element names not listed here are ignored, so extra RSS tags have no effect.
		if (element.equals("title")) {
			mTitle = text;
		} else if (element.equals("author")) {
			mAuthor = text;
		} else if (element.equals("link")) {
			mLink = text;
		} else if (element.equals("description")) {
			mStoryText = text;
		} else if (element.equals("pubDate")) {
			// A pubDate that is not a whole number throws NumberFormatException to the caller.
			mTimestamp = Long.parseLong(text.trim());
		} else if (element.equals("updated")) {
			mLastUpdated = text;
		} else if (element.equals("premium")) {
			// Only the exact text "1", after trimming, marks the story as paid; "true" or "2" do
			// not.
			mPaid = text.trim().equals("1");
		}
	}

	public void setStock(String symbol, String valid) {
		mSymbol = symbol;
		// Valid only when Utils.ParseInteger returns 1 for the given text.
		mValidStock = Utils.ParseInteger(valid) == 1;
	}

	public boolean isStock() {
		// Depends only on a non-empty symbol, regardless of mValidStock.
		return mSymbol.length() > 0;
	}

	public boolean isValidStock() {
		return mValidStock;
	}

	public String getSymbol() {
		return mSymbol;
	}

	@Override
	protected void Serialize(DataOutputStream writer) throws IOException {
		super.Serialize(writer);
		writer.writeUTF(mSymbol);
		writer.writeBoolean(mValidStock);
	}

	@Override
	protected void Deserialize(DataInputStream reader) throws IOException {
		super.Deserialize(reader);
		mSymbol = reader.readUTF();
		mValidStock = reader.readBoolean();
	}
}
