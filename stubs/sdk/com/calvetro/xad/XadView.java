// Stand-in for the XAD ad library: only the members this app calls. Not the real library.
package com.calvetro.xad;

public class XadView {
	public Object getListingContent() {
		return null;
	}
}
