/*
 * Turns each host action into a named attendee action request for the current room through send,
 * with the meeting's toast-on-error callback; transferHost alone opens the transfer screen instead
 * of sending.
 */
package com.zennoria.meeting.call.ui.attendee.action

import androidx.fragment.app.FragmentActivity
import com.zennoria.meeting.call.request.MeetingRequestClient
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.MeetingViewModel
import com.zennoria.meeting.call.ui.transfer.TransferHostActivity

/**
 * Each action is one request to the meeting server; a failure shows in the meeting's toast.
 */
class AttendeeActionViewModelAdapterImpl(private val meetingViewModel: MeetingViewModel) : AttendeeActionViewModelAdapter {

    /**
     * userId is null for actions on the meeting as a whole, as with closeShare; extra pairs are
     * spread in after the callback, as with banPost's "ban" flag.
     */
    private fun send(action: String, userId: String?, vararg extra: Pair<String, Any?>) {
        MeetingRequestClient.attendeeAction(meetingViewModel.meetingCtoModel.roomId, action, userId,
            meetingViewModel.toastOnError(), *extra)
    }

    override fun transferHost(activity: FragmentActivity) = TransferHostActivity.start(activity, false)

    override fun disconnect(userId: String) = send("disconnect", userId)

    override fun inviteConnect(userId: String) = send("inviteConnect", userId)

    override fun closeCamera(userId: String) = send("closeCamera", userId)

    override fun closeMike(userId: String) = send("closeMike", userId)

    override fun closeShare() = send("closeShare", null)

    /**
     * The ban flag travels as the extra pair, so one action name covers both banning and
     * unbanning.
     */
    override fun banPost(userId: String, ban: Boolean) = send("banPost", userId, "ban" to ban)

    override fun removeAttendee(user: MeetingUserStatusModel) = send("remove", user.userId)

    override fun switchMain(user: MeetingUserStatusModel) = send("switchMain", user.userId)
}
