package com.zennoria.meeting.call;

import android.app.Application;

import com.galvonex.common.util.AppContext;
import com.galvonex.networksdk.NetworkConfig;

/**
 * Sets the application context and the network settings before anything else runs.
 */
public class MeetingApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        NetworkConfig.getInstance().init(getString(R.string.network_consumer_key),
                getString(R.string.network_consumer_secret), getString(R.string.server_base_url),
                getResources().getBoolean(R.bool.stetho_enabled));
    }
}
