/*
 * Shows the live portrait screen as MeetingScreenFragment's plain named layout; newInstance takes
 * no arguments.
 */
package com.zennoria.meeting.call.ui.main.live

import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.ui.main.MeetingScreenFragment

class LivePortraitContainerFragment : MeetingScreenFragment(R.string.meeting_screen_live) {

    companion object {
        fun newInstance() = LivePortraitContainerFragment()
    }
}
