package com.galvonex.networksdk.network;

import android.os.SystemClock;

import com.galvonex.logging.Logger;

import java.io.IOException;

import okhttp3.Interceptor;

/**
 * Logs each call: method, URL and read timeout, then the answer's code and the time it took.
 */
public class LoggingInterceptor implements Interceptor {

    private static final String TAG = "LoggingInterceptor";

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        okhttp3.Request request = chain.request();
        Logger.debug(TAG, "--> " + request.method() + " " + request.url() + " (read timeout " + chain.readTimeoutMillis() + " ms)");
        long start = SystemClock.elapsedRealtime();
        okhttp3.Response response = chain.proceed(request);
        Logger.debug(TAG, "<-- " + response.code() + " " + request.url() + " (" + (SystemClock.elapsedRealtime() - start) + " ms)");
        return response;
    }
}
