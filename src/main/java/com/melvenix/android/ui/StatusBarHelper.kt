/*
 * Changes the status bar through the window's decor-view flags, adding to the flags already set
 * rather than replacing them.
 */
package com.melvenix.android.ui

import android.app.Activity
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object StatusBarHelper {

    /**
     * The content is laid out under the status bar.
     */
    fun setFullScreenBar(activity: Activity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    fun setStatusBarColor(activity: Activity, @ColorRes color: Int, darkText: Boolean) {
        activity.window.statusBarColor = ContextCompat.getColor(activity, color)
        val decor = activity.window.decorView
        // Dark text sets the light-status-bar flag. Otherwise only that flag is cleared, leaving
        // any layout flags in place.
        decor.systemUiVisibility = if (darkText) decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}
