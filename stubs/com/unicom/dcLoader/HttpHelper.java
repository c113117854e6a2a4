/*
 * Stand-in for China Unicom's pay SDK HttpHelper, which can't be had here: it posts on a
 * HttpRequestThread and hands the reply to the listener.
 */
package com.unicom.dcLoader;

import java.io.InputStream;

public final class HttpHelper {
	public interface RequestListener {
		/** The reply, or null when the post failed. */
		void onCompeleted(InputStream result);
	}

	public void post(RequestListener listener) {
		new HttpRequestThread(this, listener).start();
	}
}
