/*
 * Holds either a parsed result or a NetworkException. isSuccess depends only on whether the error
 * is null, so success(null) is still a success. ResponseListener records the request tag before
 * checking isCanceled, then calls onSuccess or onError unless cancelled.
 */
package com.galvonex.networksdk.network;

import com.galvonex.networksdk.exception.NetworkException;

import java.io.Serializable;

public class Response<T> implements Serializable {

    public static abstract class ResponseListener<T>{

        private Object requestTag;

        protected Object getRequestTag() {
            return requestTag;
        }

        protected abstract void onSuccess(T response);

        protected abstract void onError(NetworkException error);

        protected boolean isCanceled() {
            return false;
        }

        public void deliverSuccess(final Object requestTag,final T response) {
            // The tag is stored before the cancel check so an isCanceled override can use
            // getRequestTag to decide.
            this.requestTag = requestTag;
            if (isCanceled()) {
                return;
            }
            onSuccess(response);
        }

        public void deliverError(final Object requestTag,final NetworkException error) {
            this.requestTag = requestTag;
            if (isCanceled()) {
                return;
            }
            onError(error);
        }
    }

    //返回值
    private T mResult;

    //异常信息
    private final NetworkException mError;

    private Response(T result) {
        mResult = result;
        mError = null;
    }

    private Response(NetworkException error) {
        mResult = null;
        mError = error;
    }

    public T getResult(){ return mResult;}

    public NetworkException getError() { return mError;}

    public boolean isSuccess() {
        return mError == null;
    }

    /**
     * Replaces only the result, so an error Response stays an error.
     */
    public void setResult(T result) {
        mResult = result;
    }

    public static <T> Response<T> success(T result) {
        return new Response<T>(result);
    }

    /**
     * The result of an error Response is null.
     */
    public static <T> Response<T> error(NetworkException error) {
        return new Response<T>(error);
    }
}
