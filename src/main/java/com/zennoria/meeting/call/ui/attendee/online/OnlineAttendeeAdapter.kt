/*
 * Holds the online attendees for a RecyclerView and binds each row's name and two action buttons.
 * update rebuilds the backing list with the host moved to the front but does not notify, so
 * callers must follow it with refresh. refreshMuteAll redraws every row, because the mute button
 * depends on the meeting-wide mute state. Clicks go to the ItemActionListener with the row's
 * current adapter position.
 */
package com.zennoria.meeting.call.ui.attendee.online

import android.app.Activity
import android.widget.TextView
import androidx.core.view.isVisible
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.helper.MeetingHelper
import com.zennoria.meeting.call.request.MeetingUserStatusModel

/**
 * The online attendees: the host first, then applicants, users on the mike and the others. A host
 * viewer gets "invite to speak" for those off the mike and "mute" while not everyone is muted.
 */
class OnlineAttendeeAdapter(activity: Activity, list: ArrayList<MeetingUserStatusModel>) :
    MultiItemTypeAdapter<MeetingUserStatusModel>(activity, list) {

    interface ItemActionListener {
        fun onItemClick(position: Int, meetingUserStatusModel: MeetingUserStatusModel)

        fun onPrimaryAction(position: Int, meetingUserStatusModel: MeetingUserStatusModel)

        fun onSecondaryAction(position: Int, meetingUserStatusModel: MeetingUserStatusModel)
    }

    private var itemActionListener: ItemActionListener? = null

    fun setItemActionListener(listener: ItemActionListener) {
        itemActionListener = listener
    }

    fun update(applyList: List<MeetingUserStatusModel>, conMikeList: List<MeetingUserStatusModel>,
               onlineList: List<MeetingUserStatusModel>) {
        val meeting = MeetingHelper.getInstance()
        // partition keeps order on each side, so applicants, then users on the mike, then the rest
        // stay in sequence after the host; if no item is the host, that side is empty.
        val (host, others) = (applyList + conMikeList + onlineList).partition { meeting.isHost(it.userId) }
        mDatas.clear()
        mDatas.addAll(host + others)
    }

    fun refresh() = notifyDataSetChanged()

    fun refreshMuteAll() = notifyDataSetChanged()

    override fun getLayoutId(viewType: Int) = R.layout.meeting_item_attendee

    override fun convert(holder: ViewHolder, item: MeetingUserStatusModel, position: Int) {
        val meeting = MeetingHelper.getInstance().meetingCtoModel
        // Only a host viewer may act, and never on the host's own row; with no meeting model this
        // is false.
        val canAct = meeting?.isHost() == true && !meeting.isHost(item.userId)
        holder.getView<TextView>(R.id.meeting_item_attendee_name).text = item.personName
        holder.getView<TextView>(R.id.meeting_item_attendee_primary).apply {
            isVisible = canAct && !item.isConMike
            setOnClickListener { itemActionListener?.onPrimaryAction(holder.adapterPosition, item) }
        }
        holder.getView<TextView>(R.id.meeting_item_attendee_secondary).apply {
            // Hidden once the whole meeting is muted, or when the attendee's isMute is anything
            // but 0.
            isVisible = canAct && meeting?.isMuteAll == false && item.isMute == 0
            setOnClickListener { itemActionListener?.onSecondaryAction(holder.adapterPosition, item) }
        }
        holder.itemView.setOnClickListener { itemActionListener?.onItemClick(holder.adapterPosition, item) }
    }
}
