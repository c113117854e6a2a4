/*
 * Supplies the log reporting library with the profile for ad events: a profile name, parameters
 * that describe the session and the device, and two sending policies. SessionManager creates one
 * instance and hands it to LogReporterFactory, so the reporter calls these methods itself. Session
 * values come from SessionManager, and the app id and tag come from stored preferences.
 */
package com.brarofen.ads.sdk.session;

import android.content.Context;
import android.os.Build;

import com.brarofen.ads.sdk.utils.PreferenceUtil;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.log.LogProfile;
import com.brarofen.log.LogSender;
import com.brarofen.udid.UDIDUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class LogConfig
    implements LogProfile
{

    LogConfig()
    {
    }

    @Override
    public String getProfileName()
    {
        return "adnetwork";
    }

    @Override
    public Map<String, String> getExtraParams(Context context)
    {
        // Returns an immutable empty map, so no extra parameters are added and callers cannot put
        // entries into it.
        return Collections.emptyMap();
    }

    @Override
    public Map<String, String> getSessionParams(Context context)
    {
        // A new map is built on each call. Reading the session id creates and stores one when none
        // is saved, so the first call persists a new id.
        HashMap<String,String> hashMap = new HashMap();
        // The network type is sent as its integer code, not as the enum name.
        hashMap.put("created_net_type", String.valueOf(SessionManager.getNetworkType().getIntValue()));
        hashMap.put("session_id", SessionManager.getSessionId(context));
        return hashMap;
    }

    @Override
    public Map<String, String> getDeviceParams(Context context)
    {
        HashMap<String,String> hashMap = new HashMap();
        hashMap.put("udid", UDIDUtil.getUDID(context));
        hashMap.put("mac", SystemUtil.getMacAddress(context));
        hashMap.put("imei", SystemUtil.getImei(context));
        hashMap.put("created_vc", String.valueOf(SystemUtil.getVersionCode(context)));
        hashMap.put("created_model", Build.MODEL);
        hashMap.put("created_sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        hashMap.put("app_id", PreferenceUtil.getString(context, "appId"));
        // A missing tag is reported as "default" rather than left empty.
        hashMap.put("current_tag", PreferenceUtil.getStringWithDefault(context, "current_tag", "default"));
        return hashMap;
    }

    @Override
    public LogSender.SenderPolicyModel getRealTimePolicy()
    {
        return new LogSender.SenderPolicyModel(LogSender.TimePolicy.REAL_TIME, 0L);
    }

    @Override
    public LogSender.SenderPolicyModel getScheduledPolicy()
    {
        // 60 * 60 * 1000 = 3,600,000 ms, one hour, while the real-time policy above carries 0.
        return new LogSender.SenderPolicyModel(LogSender.TimePolicy.SCHEDULE, 60 * 60 * 1000L);
    }
}
