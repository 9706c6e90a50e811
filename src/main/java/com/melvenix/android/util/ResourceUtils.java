/*
 * Thin wrappers over the application context held by AppContext, so callers need no Context. They
 * work once AppContext.init has run, which MeetingApplication does at start.
 */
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

    public static String getString(int resId, Object... args) {
        return AppContext.getContext().getString(resId, args);
    }

    public static String formatString(int resId, Object... args) {
        return getString(resId, args);
    }

    /**
     * Formats the string with the texts of the given string resources.
     */
    public static String getStringWithResArgs(int resId, int... argResIds) {
        // Each id is turned into text first. For example, the ids for Cancel and OK in a "%1$s or
        // %2$s" string give "Cancel or OK".
        Object[] args = new Object[argResIds.length];
        for (int i = 0; i < argResIds.length; i++) {
            args[i] = getString(argResIds[i]);
        }
        return getString(resId, args);
    }
}
