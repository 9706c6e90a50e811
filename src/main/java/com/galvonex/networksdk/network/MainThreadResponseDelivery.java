/*
 * Posts each outcome to the handler given at construction, and that handler's looper decides which
 * thread the listener runs on. postResponse chooses success or error from the parsed Response, and
 * postError forwards a NetworkException directly. Both pass the request id, so a listener can tell
 * which call answered.
 */
package com.galvonex.networksdk.network;

import android.os.Handler;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.request.Request;

/**
 * Delivers to the request's listener on the handler's thread, tagged with the request id.
 */
public class MainThreadResponseDelivery implements ResponseDelivery {

    private final Handler mHandler;

    public MainThreadResponseDelivery(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void postResponse(final Request request, final Response response) {
        final Response.ResponseListener listener = request.getListener();
        // A request without a listener, or a missing response, is dropped with nothing posted and
        // no callback.
        if (listener == null || response == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (response.isSuccess()) {
                    // Runs later, on the handler's thread.
                    listener.deliverSuccess(request.requestId(), response.getResult());
                } else {
                    listener.deliverError(request.requestId(), response.getError());
                }
            }
        });
    }

    @Override
    public void postError(final Request request, final NetworkException error) {
        final Response.ResponseListener listener = request.getListener();
        if (listener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.deliverError(request.requestId(), error);
            }
        });
    }
}
