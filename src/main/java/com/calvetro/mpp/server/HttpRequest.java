/*
 * Performs one blocking HTTP request through HttpURLConnection, reads the whole response body into
 * memory, and copies the response headers into a case-insensitive map. The public data and headers
 * fields hold the last successful response, and callers read them after doRequest returns.
 */
package com.calvetro.mpp.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One HTTP GET or POST; keeps the response body and headers (header names in any case).
 */
public class HttpRequest {
	public byte[] data = null;
	/**
	 * CASE_INSENSITIVE_ORDER lets a lookup of "content-type" and one of "Content-Type" find the
	 * same entry.
	 */
	public Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * Defaults are 15 s to connect and 30 s per read; set them before doRequest, which applies
	 * them to each new connection.
	 */
	private int mConnectTimeout = 15000;
	private int mReadTimeout = 30000;

	public void setConnectTimeout(int ms) {
		mConnectTimeout = ms;
	}

	public void setReadTimeout(int ms) {
		mReadTimeout = ms;
	}

	/**
	 * Returns the number of bytes received.
	 */
	public int doRequest(String url, boolean post, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(mConnectTimeout);
			connection.setReadTimeout(mReadTimeout);
			if (post) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				// A null body is sent as an empty one.
				out.write((body != null ? body : "").getBytes("UTF-8"));
				out.close();
			}
			// getInputStream throws IOException on an HTTP error status, so data and headers keep
			// their previous values in that case.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) > 0; ) {
				buffer.write(chunk, 0, n);
			}
			in.close();
			data = buffer.toByteArray();
			headers.clear();
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				// HttpURLConnection reports the status line under a null key, which this
				// comparator cannot hold in a TreeMap, so that entry is skipped.
				if (header.getKey() != null) {
					headers.put(header.getKey(), header.getValue());
				}
			}
			return data.length;
		} finally {
			// Runs in finally, so the connection is released both on success and on any exception.
			connection.disconnect();
		}
	}
}
