/*
 * Receives what Network.sendRequest gets back: a raw response or a NetworkException.
 */
package com.galvonex.networksdk.network;

import com.galvonex.networksdk.exception.NetworkException;

public interface NetworkCallback {

    void onSuccess(NetworkResponse networkResponse);

    void onError(NetworkException error);
}
