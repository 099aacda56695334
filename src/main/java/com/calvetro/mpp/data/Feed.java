package com.calvetro.mpp.data;

/**
 * A feed of the catalog, which bookmarks name in their content.
 */
public class Feed {
	public String Id = "";
	public String Label = "";
	public String Link = "";

	public Feed(String id, String label, String link) {
		Id = id;
		Label = label;
		Link = link;
	}
}
