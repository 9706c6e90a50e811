/*
 * Failure type whose message formats the file_not_found resource string with the error code, 1000,
 * which is the same code the base class returns.
 */
package com.galvonex.networksdk.exception;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.networksdk.ResourceIds;

public class FileNotFoundException extends NetworkException {

    @Override
    public String getErrorMessage() {
        return String
            .format(ResourceUtils.getString(ResourceIds.string.file_not_found), getErrorCode());
    }

    @Override
    public int getErrorCode() {
        return 1000;
    }
}
