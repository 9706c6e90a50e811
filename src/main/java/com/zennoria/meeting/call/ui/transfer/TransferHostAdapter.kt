/*
 * Lists the host candidates with a radio button each and remembers the pick by user id rather than
 * by row, so the pick follows the user when the list changes. A row click selects that row,
 * redraws all rows so only its radio is checked, and always tells the listener true.
 */
package com.zennoria.meeting.call.ui.transfer

import android.content.Context
import android.widget.RadioButton
import android.widget.TextView
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.request.MeetingUserStatusModel

/**
 * The candidates for the host role, one of whom can be picked.
 */
class TransferHostAdapter(context: Context, list: ArrayList<MeetingUserStatusModel>) :
    MultiItemTypeAdapter<MeetingUserStatusModel>(context, list) {

    private var selectedUserId: String? = null
    private var onSelectChanged: ((Boolean) -> Unit)? = null

    fun setOnSelectChangedListener(listener: (Boolean) -> Unit) {
        onSelectChanged = listener
    }

    /**
     * The picked row, or -1.
     */
    fun selectedPosition() = mDatas.indexOfFirst { it.userId == selectedUserId }

    /**
     * Returns the adapter's own backing list, not a copy, so changes to it change the adapter's
     * rows.
     */
    fun dataList(): List<MeetingUserStatusModel> = mDatas

    override fun getLayoutId(viewType: Int) = R.layout.meeting_item_transfer_host

    override fun convert(holder: ViewHolder, item: MeetingUserStatusModel, position: Int) {
        holder.getView<TextView>(R.id.meeting_item_transfer_host_name).text = item.personName
        holder.getView<RadioButton>(R.id.meeting_item_transfer_host_radio).isChecked = item.userId == selectedUserId
        holder.itemView.setOnClickListener {
            selectedUserId = item.userId
            notifyDataSetChanged()
            onSelectChanged?.invoke(true)
        }
    }
}
