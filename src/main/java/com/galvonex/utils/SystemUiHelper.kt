package com.galvonex.utils

import android.app.Activity
import android.view.View

class SystemUiHelper(private val activity: Activity) {

    /**
     * Hides the navigation bar until the user swipes it back in.
     */
    fun hideNavigationBar() {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN
    }
}
