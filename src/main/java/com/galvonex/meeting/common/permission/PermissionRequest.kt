/*
 * Runs one permission request for an activity. setCallback and setDescription must come before
 * request, because request uses them at once. The dialog's button sets asked and opens the system
 * prompt. The host must forward its onResume, which turns that flag into a single granted or
 * denied report.
 */
package com.galvonex.meeting.common.permission

import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.galvonex.ui.dialog.MeetingDialogFragment

/**
 * Asks for permissions: what is granted already is reported at once; otherwise the description
 * explains why, its button asks the system, and the next onResume reports granted or denied.
 */
class PermissionRequest(private val activity: FragmentActivity) {

    private var callback: PermissionCallback? = null
    private var description = ""
    private var permissions: Array<out String> = emptyArray()
    /**
     * Set only after the system has been asked, so an onResume with no prompt reports nothing.
     * onResume clears it before reporting, so each prompt reports once.
     */
    private var asked = false

    fun setCallback(callback: PermissionCallback) {
        this.callback = callback
    }

    fun setDescription(description: String) {
        this.description = description
    }

    fun request(vararg permissions: String) {
        // Stored for the recheck in onResume; calling request again replaces the earlier set.
        this.permissions = permissions
        if (isGranted()) {
            callback?.onGranted()
            return
        }
        MeetingDialogFragment.Builder()
            .setTitle(description)
            .setProcessType(MeetingDialogFragment.ProcessType.SINGLE)
            .setOnSureClickListener {
                asked = true
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE)
            }
            .setDisableBack(true)
            .create()
            .show(activity.supportFragmentManager, TAG)
    }

    fun onResume() {
        if (asked) {
            asked = false
            if (isGranted()) callback?.onGranted() else callback?.onDenied()
        }
    }

    /**
     * Kotlin's all returns true on an empty array, so request() called with no permissions reports
     * granted at once.
     */
    private fun isGranted() = permissions.all {
        ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        const val TAG = "PermissionRequest"
        /**
         * The outcome comes from the recheck in onResume, not from this code.
         */
        private const val REQUEST_CODE = 0x6d
    }
}
