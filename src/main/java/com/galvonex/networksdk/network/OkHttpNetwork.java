/*
 * Executes requests with OkHttp through four prebuilt clients. Three signed clients log, sign and
 * add headers and differ only in timeout, and one clean client adds headers and has a cookie jar
 * but no logging or signing. Each call picks a client from the request type and its TimeMaster,
 * builds the okhttp3 request with HttpHelper using the current user agent and language, then
 * either executes it on the calling thread or enqueues it with a callback. Replies become
 * NetworkResponse objects, failures go through ExceptionConverter into NetworkException and a
 * RequestLog report, and cancellation finds calls by matching their tag to a request id.
 */
package com.galvonex.networksdk.network;

import android.os.SystemClock;
import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.galvonex.logging.Logger;
import com.galvonex.logging.RequestLog;
import com.galvonex.networksdk.NetworkConfig;
import com.galvonex.networksdk.cookie.CleanCookieJar;
import com.galvonex.networksdk.cookie.store.MemoryCookieStore;
import com.galvonex.networksdk.http.EventListeners;
import com.galvonex.networksdk.http.HttpHelper;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.request.AbstractCleanRequest;
import com.galvonex.networksdk.request.Request;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * okhttp实现请求核心
 *
 */

public class OkHttpNetwork implements Network {

    private static final String TAG = "OkHttpNetwork";
    /**
     * Client for SHORT requests and for any TimeMaster not matched in the selection, including
     * null.
     */
    private OkHttpClient mDefaultHttpClient;
    private OkHttpClient mMediumTimeoutHttpClient;
    private OkHttpClient mLongTimeoutClient;
    /**
     * Uses MEDIUM timeouts, the cookie jar and only HeaderInterceptor; it is chosen for every
     * AbstractCleanRequest whatever its TimeMaster.
     */
    private OkHttpClient mCleanHttpClient;

    /**
     * OAuth签名
     */
    private HttpOAuthConsumer mOauthConsumer;

    /**
     * userAgent
     */
    private String mUserAgent;

    /**
     * 请求头里的语言
     */
    private AcceptLanguageBean mAcceptLanguageBean;

    public OkHttpNetwork(HttpOAuthConsumer oauthConsumer, String userAgent,AcceptLanguageBean acceptLanguageBean) {
        // Must be assigned before genBizInterceptors runs, because each SigningInterceptor
        // captures the consumer when constructed. The three signed clients share it, so a token
        // set later reaches all of them.
        mOauthConsumer = oauthConsumer;
        CleanCookieJar cookieJar = new CleanCookieJar(new MemoryCookieStore());
        // Each genBizInterceptors call makes fresh interceptor instances, and each client passes
        // the same TimeMaster value for connect, read and write timeouts.
        mDefaultHttpClient = genClient(genBizInterceptors(), null, Request.TimeMaster.SHORT.getValue(), Request.TimeMaster.SHORT.getValue(), Request.TimeMaster.SHORT.getValue());
        mMediumTimeoutHttpClient = genClient(genBizInterceptors(), null, Request.TimeMaster.MEDIUM.getValue(), Request.TimeMaster.MEDIUM.getValue(), Request.TimeMaster.MEDIUM.getValue());
        mLongTimeoutClient = genClient(genBizInterceptors(), null, Request.TimeMaster.LONG.getValue(), Request.TimeMaster.LONG.getValue(), Request.TimeMaster.LONG.getValue());
        mCleanHttpClient = genClient(genCleanInterceptors(), cookieJar, Request.TimeMaster.MEDIUM.getValue(), Request.TimeMaster.MEDIUM.getValue(), Request.TimeMaster.MEDIUM.getValue());
        // The user agent is read when each request is built, not stored in a client, so
        // setUserAgent changes later requests without rebuilding clients.
        mUserAgent = userAgent;
        mAcceptLanguageBean = acceptLanguageBean;
    }

    /**
     * Application interceptors run in list order, so signing happens after the logging interceptor
     * and before HeaderInterceptor adds its headers.
     */
    private List<Interceptor> genBizInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>();
        // 打印请求log
        interceptors.add(new LoggingInterceptor());
        // 加密oauth
        interceptors.add(new se.akerfeldt.okhttp.signpost.SigningInterceptor(mOauthConsumer));
        // 添加Http headers
        interceptors.add(new HeaderInterceptor());
        return interceptors;
    }

    private List<Interceptor> genCleanInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>();
        // 添加Http headers
        interceptors.add(new HeaderInterceptor());
        return interceptors;
    }

    @Override
    public void setUserAgent(String userAgent){
        this.mUserAgent = userAgent;
    }

    /**
     * Client choice: an AbstractCleanRequest always gets the clean client. Otherwise LONG and
     * MEDIUM get their own clients, and SHORT, null or any other value gets the default one.
     */
    @Override
    public NetworkResponse performRequest(Request<?> request) throws NetworkException {
        OkHttpClient currentClient = null;

        if (request instanceof AbstractCleanRequest) {
            currentClient = mCleanHttpClient;
        } else {
            if (request.getTimeMaster() == Request.TimeMaster.LONG) {
                currentClient = mLongTimeoutClient;
            } else if (request.getTimeMaster() == Request.TimeMaster.MEDIUM) {
                currentClient = mMediumTimeoutHttpClient;
            } else if (request.getTimeMaster() == Request.TimeMaster.SHORT) {
                currentClient = mDefaultHttpClient;
            } else {
                currentClient = mDefaultHttpClient;
            }
        }

        okhttp3.Request httpRequest = null;
        long startTime=0L;
        try {
            // The language is read from the shared holder on every call, so setAcceptLanguageBean
            // applies to the next request.
            httpRequest = HttpHelper.buildRequest(request, mUserAgent,mAcceptLanguageBean.getAcceptLanguage());
            // The clock starts after the request is built. If buildRequest throws, httpRequest
            // stays null and writeLogFile reports nothing, so the unset start time is never used.
            startTime = SystemClock.elapsedRealtime();
            okhttp3.Response response = currentClient.newCall(httpRequest).execute();
            return createNetworkResponse(response);
        } catch (Exception e) {
            // After a socket timeout, the idle pooled connections of that client are evicted, so
            // the next call opens a new connection instead of reusing one kept alive.
            if (e instanceof SocketTimeoutException) {
                // 超时后清除连接池中的KeepAlive连接
                currentClient.connectionPool().evictAll();
            }
            // Every failure, including non-IO ones, is converted, so callers only see
            // NetworkException.
            NetworkException exception = new ExceptionConverter(e).convert();
            if (httpRequest != null) {
                Logger.error(TAG, "Send request failure:" + httpRequest.url(), e);
            }
            // Cost is the elapsed milliseconds since startTime, cast to int.
            writeLogFile(httpRequest,exception.getErrorCode(),(int)(SystemClock.elapsedRealtime()-startTime),"performRequest");
            throw exception;
        }
    }

    /**
     * Returns at once. The reply arrives on an OkHttp dispatcher thread through callback, and the
     * returned id is what cancelRequest matches against.
     */
    @Override
    public String sendRequest(Request<?> request, final NetworkCallback callback) {
        final OkHttpClient currentClient;
        if (request instanceof AbstractCleanRequest) {
            currentClient = mCleanHttpClient;
        } else {
            if (request.getTimeMaster() == Request.TimeMaster.LONG) {
                currentClient = mLongTimeoutClient;
            } else if (request.getTimeMaster() == Request.TimeMaster.MEDIUM) {
                currentClient = mMediumTimeoutHttpClient;
            } else if (request.getTimeMaster() == Request.TimeMaster.SHORT) {
                currentClient = mDefaultHttpClient;
            } else {
                currentClient = mDefaultHttpClient;
            }
        }

        final okhttp3.Request httpRequest;
        try {
            httpRequest = HttpHelper.buildRequest(request, mUserAgent,mAcceptLanguageBean.getAcceptLanguage());
            final long startTime = SystemClock.elapsedRealtime();

            currentClient.newCall(httpRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Same eviction as in the synchronous path.
                    if (e instanceof SocketTimeoutException) {
                        // 超时后清除连接池中的KeepAlive连接
                        currentClient.connectionPool().evictAll();
                    }
                    // The log call is guarded so nothing it throws can stop callback.onError.
                    try {
                        Logger.error(TAG, "Send request failure:" + httpRequest.url(), e);
                    }catch (Exception releaseError){
                        // nothing
                    }
                    NetworkException exception = new ExceptionConverter(e).convert();
                    //记录请求失败日志
                    writeLogFile(httpRequest,exception.getErrorCode(),(int)(SystemClock.elapsedRealtime()-startTime),"sendRequest");
                    callback.onError(exception);
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    Logger.info(TAG, "Send request success:" + call.request().url());
                    // A failure while building the NetworkResponse, or an exception thrown from
                    // callback.onSuccess itself, is converted and reported through
                    // callback.onError.
                    try {
                        NetworkResponse networkResponse = createNetworkResponse(response);
                        callback.onSuccess(networkResponse);
                    } catch (Exception e) {
                        NetworkException exception = new ExceptionConverter(e).convert();
                        callback.onError(exception);
                    }

                }
            });
            return request.requestId();
        } catch (Exception e) {
            // When building fails, onError runs synchronously on the caller's thread with the
            // exception wrapped directly rather than passed through ExceptionConverter, and "-1"
            // is returned.
            Logger.error(TAG, "Send request error:" + request.getUrl(), e);
            callback.onError(new NetworkException(e));
        }

        return "-1";
    }

    /**
     * 请求tag与call的tag绑定，可以随意取消请求
     */
    @Override
    public void cancelRequest(String requestId) {
    	// Empty ids and the "-1" returned by a failed sendRequest are ignored without scanning any
    	// client.
    	if (TextUtils.isEmpty(requestId)) {
    		return;
    	}
    	// 如果是默认的requestId，则不作处理
    	if ("-1".equals(requestId)) {
    		return;
    	}
    	Logger.debug(TAG, "effective cancelRequest---> requestId = " + requestId);
		// The id does not say which client ran the call, so queued and running calls of all four
		// clients are scanned. A match is cancelled wherever it sits, and several calls sharing a
		// tag are all cancelled.
		for (Call call : mDefaultHttpClient.dispatcher().queuedCalls()) {
			if (requestId.equals(call.request().tag())) {
                Logger.debug(TAG, "cancelRequest hit queuedCalls ---> requestId = " + requestId);
				call.cancel();
			}
		}
		for (Call call : mDefaultHttpClient.dispatcher().runningCalls()) {
			if (requestId.equals(call.request().tag())) {
                Logger.debug(TAG, "cancelRequest hit runningCalls ---> requestId = " + requestId);
				call.cancel();
			}
		}
		for (Call call : mCleanHttpClient.dispatcher().queuedCalls()) {
			if (requestId.equals(call.request().tag())) {
                Logger.debug(TAG, "cancelRequest hit queuedCalls ---> requestId = " + requestId);
				call.cancel();
			}
		}
		for (Call call : mCleanHttpClient.dispatcher().runningCalls()) {
			if (requestId.equals(call.request().tag())) {
                Logger.debug(TAG, "cancelRequest hit runningCalls ---> requestId = " + requestId);
				call.cancel();
			}
		}
        for (Call call : mLongTimeoutClient.dispatcher().queuedCalls()) {
            if (requestId.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mLongTimeoutClient.dispatcher().runningCalls()) {
            if (requestId.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mMediumTimeoutHttpClient.dispatcher().queuedCalls()) {
            if (requestId.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mMediumTimeoutHttpClient.dispatcher().runningCalls()) {
            if (requestId.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Interceptors are added as application interceptors in list order, and Stetho is added as a
     * network interceptor only when NetworkConfig enables it. Timeout values are taken as seconds.
     */
    private OkHttpClient genClient(List<Interceptor> interceptors, CookieJar cookieJar, int connectTimeout, int readTimeout, int writeTimeout) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (interceptors != null && !interceptors.isEmpty()) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        if (NetworkConfig.getInstance().isStethoEnabled()) {
            builder.addNetworkInterceptor(new StethoInterceptor());
        }
        builder.dispatcher(HttpHelper.createDispatcher());
        builder.dns(HttpHelper.DNS);
        builder.eventListenerFactory(EventListeners.createFactory());
        builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        builder.readTimeout(readTimeout, TimeUnit.SECONDS);
        builder.writeTimeout(writeTimeout, TimeUnit.SECONDS);
        try {
            // A null factory or any listed exception leaves OkHttp's default SSL setup in place,
            // and the failure is only printed.
            SSLSocketFactory socketFactory = HttpHelper.createSslSocketFactory();
            if (socketFactory != null) {
                builder.sslSocketFactory(socketFactory);
            }
        } catch (CertificateException | IOException | KeyStoreException | NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
        // Without a cookie jar OkHttp keeps no cookies, so only the clean client stores them.
        if (cookieJar != null) {
            builder.cookieJar(cookieJar);
        }
        return builder.build();
    }

    /**
     * Copies headers into a map keyed by name. header(key) gives the last value, so a repeated
     * header such as two Set-Cookie lines keeps only the last one. The body is handed over as an
     * open stream, so whoever reads the NetworkResponse is responsible for closing it.
     */
    private NetworkResponse createNetworkResponse(okhttp3.Response okResponse) throws IOException {
        final Map<String, String> headers = new HashMap<>();
        for (String key : okResponse.headers().names()) {
            headers.put(key, okResponse.header(key));
        }
        return new NetworkResponse(okResponse.code(), okResponse.body().byteStream(), headers);
    }

    /**
     * Builds a type "7" RequestLog for a failed call and reports it; a null request or URL writes
     * nothing.
     */
    private void writeLogFile(okhttp3.Request httpRequest, int code, int cost, String method){
        RequestLog logBean = new RequestLog();
        logBean.setType("7");
        if(httpRequest!=null&&httpRequest.url() != null) {
            logBean.setUrl(httpRequest.url().toString());
            String tag=httpRequest.tag().toString();
            // A tag that is empty or contains the text "Request" is recorded as request id "-1".
            logBean.setRequestId(TextUtils.isEmpty(tag)||tag.contains("Request")?"-1":tag);
            logBean.setCode(TextUtils.isEmpty(String.valueOf(code))?"0":String.valueOf(code));
            logBean.setClassName(getClass().getSimpleName());
            logBean.setMethod(method);
            // A request without a body throws here through the null body and is recorded with size
            // "0"; contentLength itself may be -1 when the length is unknown.
            try {
                logBean.setRequestSize(String.valueOf(httpRequest.body().contentLength()));
            } catch (Exception e){
                logBean.setRequestSize("0");
            }
            logBean.setCost(String.valueOf(cost));
            logBean.setExtra("-1");
            Logger.report("", logBean);
        }
    }
}
