package com.zennoria.meeting.call.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.zennoria.meeting.call.R

/**
 * A screen of the meeting shown as one plain layout that names it. The meeting's own audio and
 * video views are not part of this program.
 */
open class MeetingScreenFragment(@StringRes private val name: Int) : Fragment() {

    protected lateinit var nameView: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.meeting_frg_screen, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        nameView = view.findViewById(R.id.meeting_frg_screen_name)
        nameView.setText(name)
    }
}
