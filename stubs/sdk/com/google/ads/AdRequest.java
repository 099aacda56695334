// Stand-in for the Google ads SDK: only the members this app calls. Not the real SDK.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode { NO_FILL }
}
