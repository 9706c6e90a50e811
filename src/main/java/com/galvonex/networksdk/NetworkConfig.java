package com.galvonex.networksdk;

/**
 * The SDK's settings, given by the program before the first NetManager.getInstance(): the OAuth
 * consumer, the server's base URL and whether Stetho inspects the traffic.
 */
public final class NetworkConfig {

    private static final NetworkConfig INSTANCE = new NetworkConfig();

    private String consumerKey;
    private String consumerSecret;
    private String baseUrl;
    private boolean stethoEnabled;

    private NetworkConfig() {
    }

    public static NetworkConfig getInstance() {
        return INSTANCE;
    }

    public void init(String consumerKey, String consumerSecret, String baseUrl, boolean stethoEnabled) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.baseUrl = baseUrl;
        this.stethoEnabled = stethoEnabled;
    }

    public String consumerKey() {
        return consumerKey;
    }

    public String consumerSecret() {
        return consumerSecret;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public boolean isStethoEnabled() {
        return stethoEnabled;
    }
}
