/*
 * Holds the process-wide log reporter and the session id that goes into every log's session
 * parameters. init must run before getLogger, which otherwise returns null. The reporter is built
 * from a single shared LogConfig profile. The session id is kept in preferences under "session_id"
 * and is reused until createSessionId replaces it.
 */
package com.brarofen.ads.sdk.session;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.brarofen.ads.sdk.utils.PreferenceUtil;
import com.brarofen.base.utils.NetworkUtil;
import com.brarofen.log.LogProfile;
import com.brarofen.log.LogReporter;
import com.brarofen.log.LogReporterFactory;
import com.brarofen.log.MuceNetworkType;

public class SessionManager
{

    private static LogReporter logger;
    private static final LogProfile configProvider = new LogConfig();

    public SessionManager()
    {
    }

    public static void init(Context context)
    {
        // Calling init again replaces the reporter, while earlier callers of getLogger keep the
        // old one.
        logger = LogReporterFactory.create(context, configProvider);
    }

    public static LogReporter getLogger()
    {
        return logger;
    }

    public static String createSessionId(Context context)
    {
        // The id is "ads_" followed by the current time in milliseconds, so two calls in the same
        // millisecond give the same id.
        String sessionId = "ads_" + System.currentTimeMillis();
        PreferenceUtil.putString(context, "session_id", sessionId);
        return sessionId;
    }

    static String getSessionId(Context context)
    {
        String sessionId = PreferenceUtil.getString(context, "session_id");
        // A missing or empty stored id triggers creation, so the returned id is never empty.
        if (TextUtils.isEmpty(sessionId))
            sessionId = createSessionId(context);
        return sessionId;
    }

    static MuceNetworkType getNetworkType()
    {
        MuceNetworkType networkType = MuceNetworkType.NONE;
        // Any value other than TYPE_MOBILE or TYPE_WIFI, including -1, maps to NONE.
        switch (NetworkUtil.getNetworkType())
        {
        case ConnectivityManager.TYPE_MOBILE:
            networkType = MuceNetworkType.MOBILE;
            break;

        case ConnectivityManager.TYPE_WIFI:
            networkType = MuceNetworkType.WIFI;
            break;

        case -1:
            networkType = MuceNetworkType.NONE;
            break;

        default:
            networkType = MuceNetworkType.NONE;
            break;
        }
        return networkType;
    }

}
