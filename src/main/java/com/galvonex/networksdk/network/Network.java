package com.galvonex.networksdk.network;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.request.Request;

/**
 * The transport behind NetManager.
 */
public interface Network {

    void setUserAgent(String userAgent);

    NetworkResponse performRequest(Request<?> request) throws NetworkException;

    /**
     * Returns the id that cancelRequest takes, or "-1" when nothing was sent.
     */
    String sendRequest(Request<?> request, NetworkCallback callback);

    void cancelRequest(String requestId);
}
