/*
 * Carries a failure reported by the server itself. The caller supplies the code, message and
 * optional JSON payload instead of them being fixed, and each getter returns them as given.
 */
package com.galvonex.networksdk.exception;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.networksdk.ResourceIds;

public class ServerException extends NetworkException {

    private int mErrorCode;
    private String mErrorMessage;
    private String mDataJson;

    public ServerException(int errorCode, String errorMessage, String dataJson) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        mDataJson = dataJson;
    }

    public ServerException(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        mDataJson = "";
    }

    @Override
    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String getErrorMessage() {
        // A null message falls back to a resource string, and the code is not inserted into it.
        return mErrorMessage == null ? ResourceUtils.getString(ResourceIds.string.ext_271) : mErrorMessage;
    }

    @Override
    public String getDataJson() {
        return mDataJson;
    }
}
