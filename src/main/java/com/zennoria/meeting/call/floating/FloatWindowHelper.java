package com.zennoria.meeting.call.floating;

/**
 * The small window that stands for the meeting while its screen is away. Nothing in this program
 * opens it, so dismissing finds nothing to close.
 */
public final class FloatWindowHelper {

    private static final FloatWindowHelper INSTANCE = new FloatWindowHelper();

    public static FloatWindowHelper getInstance() {
        return INSTANCE;
    }

    public void dismiss() {
    }
}
