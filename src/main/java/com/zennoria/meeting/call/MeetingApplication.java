package com.zennoria.meeting.call;

import android.app.Application;

import com.facebook.stetho.Stetho;
import com.galvonex.common.util.AppContext;
import com.galvonex.networksdk.NetworkConfig;

/**
 * Sets the application context and the network settings, and starts Stetho when it is on, before
 * anything else runs.
 */
public class MeetingApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        boolean stethoEnabled = getResources().getBoolean(R.bool.stetho_enabled);
        NetworkConfig.getInstance().init(getString(R.string.network_consumer_key),
                getString(R.string.network_consumer_secret), getString(R.string.server_base_url), stethoEnabled);
        if (stethoEnabled) {
            Stetho.initializeWithDefaults(this);
        }
    }
}
