package com.galvonex.networksdk.request;

import com.galvonex.networksdk.network.Response;

/**
 * A request for the clean client: no OAuth signature, cookies kept between calls.
 */
public abstract class AbstractCleanRequest<T> extends Request<T> {

    protected AbstractCleanRequest(String url, Response.ResponseListener<T> listener) {
        super(url, listener);
    }
}
