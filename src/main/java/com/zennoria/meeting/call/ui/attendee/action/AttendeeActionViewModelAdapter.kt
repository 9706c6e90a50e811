package com.zennoria.meeting.call.ui.attendee.action

import androidx.fragment.app.FragmentActivity
import com.zennoria.meeting.call.request.MeetingUserStatusModel

/**
 * What a host can do to the attendees of the meeting.
 */
interface AttendeeActionViewModelAdapter {

    /**
     * A screen that hands the adapter to its attendee sheets.
     */
    interface Get {
        val attendeeActionViewModelAdapter: AttendeeActionViewModelAdapter?
    }

    interface Provider : Get {
        fun getAttendeeActionViewModelAdapter2(): AttendeeActionViewModelAdapter

        override val attendeeActionViewModelAdapter: AttendeeActionViewModelAdapter?
            get() = getAttendeeActionViewModelAdapter2()
    }

    fun transferHost(activity: FragmentActivity)

    fun disconnect(userId: String)

    fun inviteConnect(userId: String)

    fun closeCamera(userId: String)

    fun closeMike(userId: String)

    fun closeShare()

    fun banPost(userId: String, ban: Boolean)

    fun removeAttendee(user: MeetingUserStatusModel)

    fun switchMain(user: MeetingUserStatusModel)

    /**
     * Invites the attendee to speak.
     */
    fun inviteCon(user: MeetingUserStatusModel) = inviteConnect(user.userId)

    /**
     * Bans the attendee from speaking in the chat.
     */
    fun mute(user: MeetingUserStatusModel) = banPost(user.userId, true)
}
