/*
 * A one-button notice that only informs. Its button is given no listener, so a tap just dismisses
 * the dialog, and newInstance takes no arguments because the dialog carries no data.
 */
package com.zennoria.meeting.call.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zennoria.meeting.call.R

/**
 * Tells that the host has left the meeting.
 */
class HostOutDialogFragment : DialogFragment() {

    companion object {
        fun newInstance() = HostOutDialogFragment()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(R.string.meeting_dialog_host_out)
        .setPositiveButton(R.string.meeting_dialog_i_known, null)
        .create()
}
