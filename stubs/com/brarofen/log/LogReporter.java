/*
 * Plain stand-in for the ads SDK's log reporter (com.brarofen.log), which can't be had here:
 * it holds its profile and sends nothing.
 */
package com.brarofen.log;

import android.content.Context;

public final class LogReporter {
	public final Context context;
	public final LogProfile profile;

	LogReporter(Context context, LogProfile profile) {
		this.context = context;
		this.profile = profile;
	}
}
