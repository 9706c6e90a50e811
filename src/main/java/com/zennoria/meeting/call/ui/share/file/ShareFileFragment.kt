package com.zennoria.meeting.call.ui.share.file

import androidx.core.os.bundleOf
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.ui.main.MeetingScreenFragment

/**
 * A file shared in the meeting, by its sharer, at a page.
 */
class ShareFileFragment : MeetingScreenFragment(R.string.meeting_screen_share_file) {

    companion object {
        fun newInstance(fileModel: String?, index: Int, isPortrait: Boolean) = ShareFileFragment().apply {
            arguments = bundleOf("fileModel" to fileModel, "index" to index, "isPortrait" to isPortrait)
        }
    }
}
