package com.melvenix.android.util;

import com.galvonex.common.util.AppContext;

/**
 * String resources of the application context.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static String getString(int resId) {
        return AppContext.getContext().getString(resId);
    }
}
