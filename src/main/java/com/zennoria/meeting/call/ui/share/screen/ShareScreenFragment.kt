/*
 * Shows the shared-screen layout and keeps the given model string, which may be null, and the
 * orientation flag in its arguments under these keys.
 */
package com.zennoria.meeting.call.ui.share.screen

import androidx.core.os.bundleOf
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.ui.main.MeetingScreenFragment

/**
 * A screen shared in the meeting, by its sharer.
 */
class ShareScreenFragment : MeetingScreenFragment(R.string.meeting_screen_share_screen) {

    companion object {
        fun newInstance(shareScreenModel: String?, isPortrait: Boolean) = ShareScreenFragment().apply {
            arguments = bundleOf("shareScreenModel" to shareScreenModel, "isPortrait" to isPortrait)
        }
    }
}
