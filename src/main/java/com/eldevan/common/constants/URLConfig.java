package com.eldevan.common.constants;

import android.content.Context;

import com.eldevan.common.R;

/** Every server address, built from the one setting R.string.server_url. */
public class URLConfig {
    private static String sBase = "http://127.0.0.1:18080/";

    public static String getBaseUrl(Context context) {
        if (context != null) {
            sBase = context.getString(R.string.server_url);
        }
        return sBase;
    }

    public static String getAccountUrl(Context context, String action) {
        return getBaseUrl(context) + "account/" + action;
    }

    public static String getNewsUrl(Context context, String action) {
        return getBaseUrl(context) + "news/" + action;
    }

    /** The base last read from the setting, or its default. */
    public static String getWeatherUrl() {
        return sBase + "weather";
    }
}
