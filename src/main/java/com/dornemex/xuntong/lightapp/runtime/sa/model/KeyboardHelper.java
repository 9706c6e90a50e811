package com.dornemex.xuntong.lightapp.runtime.sa.model;

import android.graphics.Rect;
import android.view.View;

/**
 * Tells when the soft keyboard shows, hides or changes height over a view, from the view's
 * visible frame.
 */
public final class KeyboardHelper {

    private static final KeyboardHelper INSTANCE = new KeyboardHelper();

    public static KeyboardHelper getInstance() {
        return INSTANCE;
    }

    public interface OnKeyboardListener {
        void onKeyboardHide();

        void onKeyboardShow(int keyboardHeight);

        void onKeyboardChanged();
    }

    /**
     * @param fullScreen the window is laid out under the system bars, so the keyboard is measured
     *                   against the whole screen rather than against the view
     */
    public void register(final View view, final OnKeyboardListener listener, final boolean fullScreen) {
        final int[] last = {0};
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            view.getWindowVisibleDisplayFrame(visible);
            int bottom = fullScreen ? view.getRootView().getHeight() : view.getBottom();
            // Less than a sixth of the height is a bar, not a keyboard.
            int height = bottom - visible.bottom > bottom / 6 ? bottom - visible.bottom : 0;
            if (height == last[0]) {
                return;
            }
            last[0] = height;
            if (height > 0) {
                listener.onKeyboardShow(height);
            } else {
                listener.onKeyboardHide();
            }
            listener.onKeyboardChanged();
        });
    }
}
