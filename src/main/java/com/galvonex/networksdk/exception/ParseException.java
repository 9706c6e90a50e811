/*
 * Wraps a cause thrown while parsing a response. It reports code 1003 and a fixed resource message
 * that, unlike the base class message, is not formatted with the code.
 */
package com.galvonex.networksdk.exception;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.networksdk.ResourceIds;

public class ParseException extends NetworkException {

    public ParseException(Throwable cause){
        super(cause);
    }

    @Override
    public String getErrorMessage() {
        return ResourceUtils.getString(ResourceIds.string.ext_270);
    }

    @Override
    public int getErrorCode() {
        return 1003;
    }
}
