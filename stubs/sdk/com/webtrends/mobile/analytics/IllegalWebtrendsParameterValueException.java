// Stand-in for the WebTrends analytics SDK: only the members this app calls. Not the real SDK.
package com.webtrends.mobile.analytics;

public class IllegalWebtrendsParameterValueException extends Exception {
	public IllegalWebtrendsParameterValueException(String message) {
		super(message);
	}
}
