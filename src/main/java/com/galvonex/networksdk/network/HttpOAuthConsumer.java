/*
 * OAuth consumer built from the configured consumer key and secret, so NetworkConfig must be ready
 * before the first instance is created.
 */
package com.galvonex.networksdk.network;

import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer;
import com.galvonex.networksdk.NetworkConfig;

public class HttpOAuthConsumer extends OkHttpOAuthConsumer {

    public HttpOAuthConsumer() {
        super(NetworkConfig.getInstance().consumerKey(), NetworkConfig.getInstance().consumerSecret());
    }

    /**
     * Milliseconds become whole seconds: 12345678 ms gives "12345".
     */
    @Override
    protected String generateTimestamp() {
        return Long.toString(System.currentTimeMillis() / 1000);
    }
}
