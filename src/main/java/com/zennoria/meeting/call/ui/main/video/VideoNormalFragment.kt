/*
 * Shows the video screen as MeetingScreenFragment's plain named layout; newInstance passes no
 * arguments.
 */
package com.zennoria.meeting.call.ui.main.video

import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.ui.main.MeetingScreenFragment

class VideoNormalFragment : MeetingScreenFragment(R.string.meeting_screen_video) {

    companion object {
        fun newInstance() = VideoNormalFragment()
    }
}
