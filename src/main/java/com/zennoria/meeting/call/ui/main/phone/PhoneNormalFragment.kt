/*
 * Shows the phone meeting screen. When made with isCalling true, it shows the calling text instead
 * and switches back once the activity's PhoneCallingViewModel reports joined as true.
 */
package com.zennoria.meeting.call.ui.main.phone

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.ui.main.MeetingScreenFragment

/**
 * The phone meeting; while calling, it says so until the call has joined the meeting.
 */
class PhoneNormalFragment : MeetingScreenFragment(R.string.meeting_screen_phone) {

    companion object {
        fun newInstance(isCalling: Boolean = false) = PhoneNormalFragment().apply {
            arguments = bundleOf("isCalling" to isCalling)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if the fragment was made without arguments, so create it through
        // newInstance.
        if (requireArguments().getBoolean("isCalling")) {
            nameView.setText(R.string.meeting_screen_calling)
            PhoneCallingViewModel.obtain(requireActivity()).getJoinedLiveData().observe(viewLifecycleOwner, Observer {
                // A false value leaves the calling text in place.
                if (it) nameView.setText(R.string.meeting_screen_phone)
            })
        }
    }
}
