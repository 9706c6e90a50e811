package com.zennoria.meeting.call.ui.attendee.online

import android.os.Handler
import android.os.Looper
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.attendee.AttendeeListEvent

/**
 * Takes attendee lists from any thread and hands the latest to the main thread, split into
 * applicants, users on the mike and the other online users, each in the list's order.
 */
class AttendeeDiffDispatcher {

    class Result(
        val applyList: List<MeetingUserStatusModel>,
        val conMikeList: List<MeetingUserStatusModel>,
        val onlineList: List<MeetingUserStatusModel>
    )

    private val main = Handler(Looper.getMainLooper())
    private var callback: ((Result) -> Unit)? = null

    @Volatile
    private var latest: AttendeeListEvent? = null

    private val deliver = Runnable {
        val event = latest ?: return@Runnable
        latest = null
        val (apply, others) = event.list().partition { it.isApplyMike }
        val (conMike, online) = others.partition { it.isConMike }
        callback?.invoke(Result(apply, conMike, online))
    }

    fun setCallback(callback: (Result) -> Unit) {
        this.callback = callback
    }

    fun dispatch(event: AttendeeListEvent) {
        latest = event
        main.post(deliver)
    }

    fun release() {
        main.removeCallbacks(deliver)
        latest = null
        callback = null
    }
}
