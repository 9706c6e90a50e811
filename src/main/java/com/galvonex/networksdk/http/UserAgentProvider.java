package com.galvonex.networksdk.http;

import android.os.Build;

public final class UserAgentProvider {

    private UserAgentProvider() {
    }

    /**
     * The User-Agent sent until NetManager.resetUserAgent replaces it.
     */
    public static String getUserAgent() {
        return "NetworkSDK (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
