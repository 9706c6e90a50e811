/*
 * A single process-wide helper. showLoading schedules a ProgressDialog on the main looper, and
 * dismissLoading cancels a scheduled one and closes a shown one. mPending and mDialog track those
 * two states, so each show first clears both.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * One loading dialog at a time, optionally shown after a delay; dismissing also drops a pending one.
 */
public final class LoadingDialogHelper {

    private static final LoadingDialogHelper INSTANCE = new LoadingDialogHelper();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mPending;
    private ProgressDialog mDialog;

    public static LoadingDialogHelper getInstance() {
        return INSTANCE;
    }

    public void showLoading(final Activity activity, final String message, final boolean cancelable,
                            final boolean cancelOnTouchOutside, long delayMillis) {
        dismissLoading();
        // Clears mPending when it runs, so a later dismiss doesn't try to remove a callback that
        // has already run.
        mPending = () -> {
            mPending = null;
            // An activity that starts finishing during the delay gets no dialog.
            if (activity.isFinishing()) {
                return;
            }
            mDialog = new ProgressDialog(activity);
            mDialog.setMessage(message);
            mDialog.setCancelable(cancelable);
            mDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            mDialog.show();
        };
        // A delay of 0 still posts, so the dialog appears on a later pass of the main loop.
        mHandler.postDelayed(mPending, delayMillis);
    }

    public void dismissLoading() {
        if (mPending != null) {
            mHandler.removeCallbacks(mPending);
            mPending = null;
        }
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
