/*
 * Uses one row layout for every action regardless of view type and fills it from the model's icon
 * and text resource ids.
 */
package com.zennoria.meeting.call.ui.attendee.action

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.zennoria.meeting.app.ui.action.ActionModel
import com.zennoria.meeting.call.R

/**
 * The rows of the attendee action sheet: an icon and a text each.
 */
class AttendeeActionAdapter(activity: FragmentActivity, actions: ArrayList<ActionModel>) :
    MultiItemTypeAdapter<ActionModel>(activity, actions) {

    /**
     * viewType is ignored, so every row shares this layout.
     */
    override fun getLayoutId(viewType: Int) = R.layout.meeting_item_attendee_action

    override fun convert(holder: ViewHolder, item: ActionModel, position: Int) {
        // Both values are resource ids, so they resolve against the activity's resources.
        holder.getView<ImageView>(R.id.meeting_item_attendee_action_icon).setImageResource(item.iconRes)
        holder.getView<TextView>(R.id.meeting_item_attendee_action_text).setText(item.textRes)
    }
}
