package com.brarofen.ads.sdk.session;

import android.content.Context;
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
    private static final LogProfile configProvider;

    static 
    {
        configProvider = new LogConfig();
    }

    public SessionManager()
    {
    }

    public static void init(Context context)
    {
        // Must run before getLogger, which otherwise returns null.
        logger = LogReporterFactory.create(context, configProvider);
    }

    public static LogReporter getLogger()
    {
        return logger;
    }

    public static String createSessionId(Context context)
    {
        // Session ids are "ads_" plus the current epoch millis, e.g. "ads_1700000000000"; two
        // calls in the same millisecond collide.
        String s = (new StringBuilder()).append("ads_").append(System.currentTimeMillis()).toString();
        PreferenceUtil.putString(context, "session_id", s);
        return s;
    }

    static String getSessionId(Context context)
    {
        String s = PreferenceUtil.getString(context, "session_id");
        // An empty or missing stored id is replaced and persisted, so callers never get an empty
        // session id.
        if (TextUtils.isEmpty(s))
            s = createSessionId(context);
        return s;
    }

    static MuceNetworkType getNetworkType()
    {
        MuceNetworkType muceNetworkType = MuceNetworkType.NONE;
        // Any value other than 0 or 1, including -1, maps to NONE.
        switch (NetworkUtil.getNetworkType())
        {
        case 0:
            muceNetworkType = MuceNetworkType.MOBILE;
            break;

        case 1:
            muceNetworkType = MuceNetworkType.WIFI;
            break;

        case -1:
            muceNetworkType = MuceNetworkType.NONE;
            break;

        default:
            muceNetworkType = MuceNetworkType.NONE;
            break;
        }
        return muceNetworkType;
    }

}
