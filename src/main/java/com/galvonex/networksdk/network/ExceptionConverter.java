/*
 * Maps any exception from a call onto the SDK's NetworkException types, checked in order. A
 * NetworkException passes through unchanged. A java.io.FileNotFoundException becomes the SDK's
 * FileNotFoundException, with the original kept as its cause. A JSONException becomes a
 * ParseException, and anything else is wrapped in a plain NetworkException.
 */
package com.galvonex.networksdk.network;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;

import org.json.JSONException;

/**
 * Turns any failure of a call into a NetworkException; never returns null.
 */
public class ExceptionConverter {

    private final Exception mException;

    public ExceptionConverter(Exception exception) {
        mException = exception;
    }

    public NetworkException convert() {
        if (mException instanceof NetworkException) {
            return (NetworkException) mException;
        }
        if (mException instanceof java.io.FileNotFoundException) {
            NetworkException exception = new com.galvonex.networksdk.exception.FileNotFoundException();
            exception.initCause(mException);
            return exception;
        }
        if (mException instanceof JSONException) {
            return new ParseException(mException);
        }
        return new NetworkException(mException);
    }
}
