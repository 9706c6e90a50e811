package com.galvonex.meeting.common.toast

import android.app.Activity
import android.view.Gravity
import android.widget.Toast
import androidx.annotation.DimenRes

/**
 * Shows the meeting's toasts at the bottom, raised by the given margin above the meeting's controls.
 */
class MeetingToastHelper(private val activity: Activity, @DimenRes private val marginBottom: Int) {

    fun showToast(text: String) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).apply {
            setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0,
                activity.resources.getDimensionPixelSize(marginBottom))
        }.show()
    }
}
