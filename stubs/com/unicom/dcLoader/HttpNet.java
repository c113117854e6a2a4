/*
 * Stand-in for China Unicom's pay SDK HttpNet, which can't be had here: a plain HTTP POST.
 */
package com.unicom.dcLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpNet {
	private static HttpNet instance;

	public static HttpNet getInstances() {
		if (instance == null) {
			instance = new HttpNet();
		}
		return instance;
	}

	/** The reply body, or null when the address is bad or the post fails. */
	public InputStream doPost(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.getOutputStream().write(body.getBytes("UTF-8"));
			return conn.getInputStream();
		} catch (IOException e) {
			return null;
		}
	}
}
