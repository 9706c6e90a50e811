package com.galvonex.networksdk.http;

import android.text.TextUtils;

import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.networksdk.request.Request;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class HttpHelper {

    public static final Dns DNS = Dns.SYSTEM;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private HttpHelper() {
    }

    /**
     * A PureJSONRequest is a POST of its JSON; any other request a GET of its URL. The request id
     * is the call's tag, which cancelRequest looks for.
     */
    public static okhttp3.Request buildRequest(Request<?> request, String userAgent, String acceptLanguage) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .url(request.getUrl())
                .tag(request.requestId());
        if (request instanceof PureJSONRequest) {
            builder.post(RequestBody.create(JSON, ((PureJSONRequest<?>) request).getPureJSON()));
        }
        if (!TextUtils.isEmpty(userAgent)) {
            builder.header("User-Agent", userAgent);
        }
        if (!TextUtils.isEmpty(acceptLanguage)) {
            builder.header("Accept-Language", acceptLanguage);
        }
        return builder.build();
    }

    /**
     * A new dispatcher on each call, so that each client has its own.
     */
    public static Dispatcher createDispatcher() {
        return new Dispatcher();
    }

    /**
     * No custom trust store is configured: null keeps the platform's socket factory.
     */
    public static SSLSocketFactory createSslSocketFactory() throws CertificateException, IOException,
            KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        return null;
    }
}
