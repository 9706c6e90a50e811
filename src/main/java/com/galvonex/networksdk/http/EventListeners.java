package com.galvonex.networksdk.http;

import okhttp3.EventListener;

public final class EventListeners {

    private EventListeners() {
    }

    /**
     * Calls are timed by LoggingInterceptor; no call events are listened to.
     */
    public static EventListener.Factory createFactory() {
        return call -> EventListener.NONE;
    }
}
