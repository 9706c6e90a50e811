package com.galvonex.networksdk.network;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.request.Request;

/**
 * Hands results and errors to the request's listener.
 */
public interface ResponseDelivery {

    void postResponse(Request request, Response response);

    void postError(Request request, NetworkException error);
}
