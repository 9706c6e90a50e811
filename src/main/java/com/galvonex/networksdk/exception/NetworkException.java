/*
 * Base checked exception for the network layer. Callers read it through getErrorMessage,
 * getErrorCode and getDataJson, and subclasses override those three instead of relying on the
 * Throwable message.
 */
package com.galvonex.networksdk.exception;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.networksdk.ResourceIds;

import java.io.Serializable;

public class NetworkException extends Exception implements Serializable {

    public NetworkException() {
        super();
    }

    public NetworkException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkException(Throwable throwable) {
        super(throwable);
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Calls the overridable getErrorCode, so a subclass that changes only the code also changes
     * this text.
     */
    public String getErrorMessage() {
        return String
            .format(ResourceUtils.getString(ResourceIds.string.ext_269), getErrorCode());
    }

    public String getDataJson() {
        return null;
    }

    public int getErrorCode() {
        return 1000;
    }
}
