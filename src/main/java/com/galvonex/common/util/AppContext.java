package com.galvonex.common.util;

import android.content.Context;

/**
 * The application context, set once by the program's Application.
 */
public final class AppContext {

    private static Context sContext;

    private AppContext() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
