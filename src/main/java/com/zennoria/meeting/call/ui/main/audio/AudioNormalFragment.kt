/*
 * Shows the meeting's audio screen as MeetingScreenFragment's plain named layout, without
 * arguments.
 */
package com.zennoria.meeting.call.ui.main.audio

import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.ui.main.MeetingScreenFragment

class AudioNormalFragment : MeetingScreenFragment(R.string.meeting_screen_audio) {

    companion object {
        fun newInstance() = AudioNormalFragment()
    }
}
