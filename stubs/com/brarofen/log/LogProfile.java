/*
 * Stand-in for the ads SDK's log module (com.brarofen.log), which can't be had here:
 * what a log profile gives the reporter.
 */
package com.brarofen.log;

import android.content.Context;

import java.util.Map;

public interface LogProfile {
	String getProfileName();

	Map<String, String> getExtraParams(Context context);

	Map<String, String> getSessionParams(Context context);

	Map<String, String> getDeviceParams(Context context);

	LogSender.SenderPolicyModel getRealTimePolicy();

	LogSender.SenderPolicyModel getScheduledPolicy();
}
