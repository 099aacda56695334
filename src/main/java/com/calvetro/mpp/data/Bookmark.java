/*
 * Holds a bookmark's id, label, path, feed list and attribute string, plus a map of server-set
 * properties. Each ad getter looks up its AppSettings key in that map and falls back to the
 * app-wide setting when the value is missing or empty. Serialize writes the five strings, the
 * property count and each pair; Deserialize reads them back in the same order.
 */
package com.calvetro.mpp.data;

import com.calvetro.mpp.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A catalog bookmark (a tab): its feeds and the behaviors the server set on it. Each per-bookmark
 * getter gives the bookmark's property, else the app-wide AppSettings value.
 */
public class Bookmark {
	public String Id = "";
	public String Label = "";
	public String Path = "";
	public String attrs = "";
	private String mContent = "";
	/**
	 * Keys are the AppSettings b_ constants; an empty value counts as unset.
	 */
	private final HashMap<String, String> mProperties = new HashMap<String, String>();

	public Bookmark(String id, String label, String path, String content, String attributes) {
		Id = id;
		Label = label;
		Path = path;
		mContent = content;
		attrs = attributes;
	}

	/**
	 * The comma-separated ids of the bookmark's feeds.
	 */
	public String getContent() {
		return mContent;
	}

	public void setProperty(String name, String value) {
		mProperties.put(name, value);
	}

	/**
	 * The bookmark's own value, or "".
	 */
	public String getProperty(String name) {
		String value = mProperties.get(name);
		return value != null ? value : "";
	}

	/**
	 * Both missing and empty fall back, so a property can never force a value to empty.
	 */
	private String getProperty(String name, String fallback) {
		String value = getProperty(name);
		return value.length() > 0 ? value : fallback;
	}

	public String ads_provider() {
		return getProperty(AppSettings.b_ads_provider, AppSettings.getInstance().ads_provider());
	}

	public String ads_details_provider() {
		return getProperty(AppSettings.b_ads_details_provider, AppSettings.getInstance().ads_details_provider());
	}

	public String ads_itemview_provider() {
		return getProperty(AppSettings.b_ads_itemview_provider, AppSettings.getInstance().ads_itemview_provider());
	}

	public String admarvel_siteid() {
		return getProperty(AppSettings.b_admarvel_siteid, AppSettings.getInstance().admarvel_siteid());
	}

	public String yoc_siteid() {
		return getProperty(AppSettings.b_yoc_siteid, AppSettings.getInstance().yoc_siteid());
	}

	/**
	 * Reads the network-code key and the app-wide network code.
	 */
	public String dfp_siteid() {
		return getProperty(AppSettings.b_dfp_networkcode, AppSettings.getInstance().dfp_networkcode());
	}

	public String dfp_adunit() {
		return getProperty(AppSettings.b_dfp_adunit, AppSettings.getInstance().dfp_adunit());
	}

	public int ads_auto_refresh_interval() {
		String value = getProperty(AppSettings.b_ads_auto_refresh_interval);
		// Checked for emptiness before parsing, so a missing property takes the app-wide interval
		// instead of parsing an empty string.
		return value.length() > 0 ? Utils.ParseInteger(value) : AppSettings.getInstance().ads_auto_refresh_interval();
	}

	void Serialize(DataOutputStream writer) throws IOException {
		writer.writeUTF(Id);
		writer.writeUTF(Label);
		writer.writeUTF(Path);
		writer.writeUTF(mContent);
		writer.writeUTF(attrs);
		// Map iteration order is unspecified, which is harmless because Deserialize stores each
		// pair by its key.
		writer.writeInt(mProperties.size());
		for (Map.Entry<String, String> property : mProperties.entrySet()) {
			writer.writeUTF(property.getKey());
			writer.writeUTF(property.getValue());
		}
	}

	static Bookmark Deserialize(DataInputStream reader) throws IOException {
		// Java evaluates arguments left to right, so the five strings are read in the order
		// Serialize wrote them: id, label, path, content, attrs.
		Bookmark bookmark = new Bookmark(reader.readUTF(), reader.readUTF(), reader.readUTF(), reader.readUTF(), reader.readUTF());
		for (int count = reader.readInt(); count > 0; --count) {
			bookmark.setProperty(reader.readUTF(), reader.readUTF());
		}
		return bookmark;
	}
}
