/*
 * Singleton front end for issuing requests. It owns one Network, one OAuth consumer and one
 * language holder, and it passes the latter two into the network so the token and language setters
 * change every later request. performRequest runs a call on the calling thread and folds a
 * NetworkException into an error Response, while rxRequest wraps that blocking call in an
 * Observable scheduled on a 20-thread pool. sendRequest hands the call to the network
 * asynchronously, parses the reply on the network's callback thread and passes the result to a
 * delivery object built around a main-looper Handler, optionally logging PureJSONRequest outcomes.
 */
package com.galvonex.networksdk.network;

import android.os.Handler;
import android.os.Looper;

import com.galvonex.common.util.ThreadUtils;
import com.galvonex.logging.Logger;
import com.galvonex.networksdk.http.UserAgentProvider;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.networksdk.request.Request;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.concurrent.ExecutorService;

public final class NetManager {

    /**
     * 请求核心
     */
    private Network mNetwork;
    /**
     * OAuth签名
     */
    private HttpOAuthConsumer mOauthConsumer;
    /**
     * 请求头里的语言
     */
    private AcceptLanguageBean mAcceptLanguageBean;
    /**
     * 指定回调线程 子线程
     */
    private ExecutorService mExecutorService;
    /**
     * 回调数据给调用层
     */
    private ResponseDelivery mResponseDelivery;

    /**
     * 单例实现
     */
    private static volatile NetManager sInstance;

    /**
     * Double-checked locking; the volatile field stops another thread from seeing a partly built
     * instance.
     */
    public static NetManager getInstance() {
        if (sInstance == null) {
            synchronized (NetManager.class) {
                if (sInstance == null) {
                    sInstance = new NetManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The consumer and language holder are created before the network because the network keeps
     * these same instances. Creating the consumer reads NetworkConfig, so configuration must exist
     * before the first getInstance.
     */
    private NetManager() {
        mOauthConsumer = new HttpOAuthConsumer();
        mAcceptLanguageBean = new AcceptLanguageBean();
        mExecutorService = ThreadUtils.newThreadPool(20, "NetManager-RxSchedule-pool-%d");
        mNetwork = new OkHttpNetwork(mOauthConsumer, UserAgentProvider.getUserAgent(),mAcceptLanguageBean);
        mResponseDelivery = new MainThreadResponseDelivery(new Handler(Looper.getMainLooper()));
    }

    public void resetUserAgent(String userAgent) {
        if(mNetwork != null) {
            // The new value is used from the next request built; calls already sent keep their old
            // header.
            mNetwork.setUserAgent(userAgent);
        }
    }

    /**
     * 设置OAuth token及secret
     */
    public void setTokenWithSecret(String oauthToken, String oauthTokenSecret) {
        // Affects only requests sent through the signing clients, because clean requests go
        // through a client without the signing interceptor.
        mOauthConsumer.setTokenWithSecret(oauthToken, oauthTokenSecret);
    }

    /**
     * 设置语言标识
     */
    public void setAcceptLanguageBean(String acceptLanguage) {
        mAcceptLanguageBean.setAcceptLanguage(acceptLanguage);
    }

    /**
     * 同步方法
     */
    public <T> Response<T> performRequest(Request<T> request) {
        try {
            // Only NetworkException is turned into an error Response; any other exception from
            // building or parsing propagates to the caller.
            return request.parseNetworkResponse(mNetwork.performRequest(request));
        } catch (NetworkException e) {
            return Response.error(e);
        }
    }

    public <T> Observable<Response<T>> rxRequest(final Request<T> request) {
        return Observable.create(new ObservableOnSubscribe<Response<T>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<T>> emitter) throws Exception {
                // Runs the blocking call on the pool thread chosen by subscribeOn, and a null
                // response completes the stream without emitting a value.
                Response<T> response = performRequest(request);
                if (response != null) {
                    emitter.onNext(response);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.from(mExecutorService));
    }

	/**
	 * 异步请求（不写log到xlog）
	 */
	public String sendRequest(Request request) {
    	return sendRequest(false, request);
	}


    /**
     * 异步请求
     */
    public String sendRequest(final boolean logToXlog, final Request request) {
        // Returns the id produced by the network, which is "-1" when the request could not be
        // built; that id is what cancelRequest expects.
        return mNetwork.sendRequest(request, new NetworkCallback() {
            @Override
            public void onError(NetworkException error) {
                // The error is delivered before logging, so logging cannot hold back delivery. The
                // cast to PureJSONRequest is needed because the log reads getPureJSON from the
                // request.
                mResponseDelivery.postError(request, error);
                //记录请求失败日志到xlog
                if(logToXlog) {
                    if(request instanceof PureJSONRequest) {
                        logRequestToXlogFile((PureJSONRequest)request, false, error, false, null);
                    }
                }
            }

            @Override
            public void onSuccess(NetworkResponse networkResponse) {
                // Parsing happens on the network callback thread, before the result reaches the
                // delivery object.
                Response response = request.parseNetworkResponse(networkResponse);
                mResponseDelivery.postResponse(request, response);
                //记录请求结果到xlog
                if(logToXlog) {
                    if(request instanceof PureJSONRequest) {
                        // A successful response has a null error, so the log helper takes its
                        // success branch.
                        logRequestToXlogFile((PureJSONRequest) request, response.isSuccess(), response.getError(), false, null);
                    }
                }
            }
        });
    }

    public void cancelRequest(String requestId) {
        mNetwork.cancelRequest(requestId);
    }

    /**
     * 记录请求结果到xlog
     */
    public static void logRequestToXlogFile(PureJSONRequest request, Response response) {
        logRequestToXlogFile(request, response, false);
    }

    public static void logRequestToXlogFile(PureJSONRequest request, Response response, boolean logResult) {
        // A null response writes nothing.
        if(response != null) {
            logRequestToXlogFile(request, response.isSuccess(), response.getError(), logResult, response);
        }
    }

    /**
     * 记录请求结果到xlog
     */
    private static void logRequestToXlogFile(PureJSONRequest request, boolean success, NetworkException exception, boolean logResult, Response response) {
        // The whole body is caught so a failing getter or formatter never reaches the request path
        // that called it.
        try {
            String requestUrl = request.getUrl();
            String requestArgs = request.getPureJSON();
            String requestInfo = String.format(Locale.US, "request url = %s, request args = %s", requestUrl, requestArgs);
            if(success) {
                requestInfo = "HttpRequest success, " + requestInfo;
                if(logResult && response != null) {
                    // The result text is appended only when logResult is true and a response was
                    // given; a null result is written as "null".
                    requestInfo += ", response = " + (response.getResult() == null? "null" : response.getResult().toString());
                }
                Logger.debug("yzj-im", requestInfo);
            } else {
                // A failed outcome with no exception still logs the url and arguments, marked as
                // having a null exception.
                if(exception != null) {
                    requestInfo = "HttpRequest fail, " + requestInfo;
                    requestInfo += ", errorcode = " + exception.getErrorCode();
                    requestInfo += ", errorMessage = " + exception.getErrorMessage();
                    requestInfo += ", exception string = " + exception.toString();
                    Logger.debug("yzj-im", requestInfo);
                } else {
                    requestInfo = "HttpRequest fail, " + requestInfo;
                    requestInfo += ", exception is null";
                    Logger.debug("yzj-im", requestInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
