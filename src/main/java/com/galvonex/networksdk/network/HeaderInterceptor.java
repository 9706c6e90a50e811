package com.galvonex.networksdk.network;

import java.io.IOException;

import okhttp3.Interceptor;

/**
 * Adds the headers every call of the SDK carries and the request does not set itself: the SDK's
 * servers answer JSON.
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        okhttp3.Request request = chain.request();
        if (request.header("Accept") == null) {
            request = request.newBuilder().header("Accept", "application/json").build();
        }
        return chain.proceed(request);
    }
}
