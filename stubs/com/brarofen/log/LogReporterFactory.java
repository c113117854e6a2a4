/*
 * Stand-in for the ads SDK's log reporter factory (com.brarofen.log), which can't be had here.
 * It also hands the app context to NetworkUtil, which reads the connection through it.
 */
package com.brarofen.log;

import android.content.Context;

import com.brarofen.base.utils.NetworkUtil;

public final class LogReporterFactory {
	public static LogReporter create(Context context, LogProfile profile) {
		NetworkUtil.init(context);
		return new LogReporter(context.getApplicationContext(), profile);
	}
}
