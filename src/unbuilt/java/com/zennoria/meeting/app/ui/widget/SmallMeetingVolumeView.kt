/*
 * Shows one participant's microphone icon and animated volume bar. `updateVolume` picks the mic-on
 * or mic-off icon from `isHadAudio` and, when there is audio, hands off to `setVolumeProgress`.
 * `setVolumeProgress` picks a level from `allVolumeMap` and animates the `RectProgressView` toward
 * it. Child lookups go through `findCachedView`, which fills a lazily created id-to-view map so
 * repeated updates skip `findViewById`.
 */
package com.zennoria.meeting.app.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zennoria.meeting.app.R
import com.zennoria.meeting.app.helper.MeetingLifeCycleHelper
import com.zennoria.meeting.app.request.MeetingUserStatusModel

internal class SmallMeetingVolumeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.meeting_ly_small_volume, this)
    }

    /**
     * 更新音量
     */
    fun updateVolume(
        meetingUserStatusModel: MeetingUserStatusModel,
        localSpeaking: Boolean,
        allVolumeMap: Map<String?, Int?>
    ) {
        if (meetingUserStatusModel.isHadAudio) {
            findCachedView<RectProgressView>(R.id.meeting_ly_small_volume_rpv).visibility =
                VISIBLE
            findCachedView<ImageView>(R.id.meeting_ly_small_volume_icon)
                .setImageResource(R.drawable.meeting_con_mike_on)
            setVolumeProgress(meetingUserStatusModel, localSpeaking, allVolumeMap)
        } else {
            // Without audio the bar is hidden through `hide()` rather than by setting its
            // visibility, and no volume is applied.
            findCachedView<RectProgressView>(R.id.meeting_ly_small_volume_rpv).hide()
            findCachedView<ImageView>(R.id.meeting_ly_small_volume_icon)
                .setImageResource(R.drawable.meeting_con_mike_off)
        }
    }

    /**
     * 数字动画更新声音
     */
    fun setVolumeProgress(
        meetingUserStatusModel: MeetingUserStatusModel,
        localSpeaking: Boolean,
        allVolumeMap: Map<String?, Int?>
    ) {

        if (meetingUserStatusModel.isHadAudio) {
            // The `"0"` entry is kept only for SFU users and only when present. Otherwise the uid
            // entry is used. Example: with `{"0":40, "u1":10}`, an SFU user `"u1"` shows 40 and a
            // non-SFU `"u1"` shows 10.
            var userVolume = allVolumeMap["0"]
            if (!MeetingLifeCycleHelper.getInstance()
                    .isSfuUser(meetingUserStatusModel.uid) || userVolume == null
            ) {
                userVolume = allVolumeMap[meetingUserStatusModel.uid]
            }
            // A missing entry animates the bar down to 0 instead of leaving the previous level
            // showing.
            if (userVolume == null) {
                findCachedView<RectProgressView>(R.id.meeting_ly_small_volume_rpv).setProgressSmooth(
                    0, localSpeaking
                )
            } else {
                findCachedView<RectProgressView>(R.id.meeting_ly_small_volume_rpv).setProgressSmooth(
                    userVolume,
                    localSpeaking
                )
            }
        }
    }

    /**
     * The cast to `T` is unchecked, so asking for an id with the wrong view type fails only where
     * the caller uses the result.
     */
    fun <T : View> findCachedView(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            // Entries are never cleared, so a cached child stays in use even if the layout's
            // children are later replaced.
            viewCache!![id] = view
        }
        return view as T
    }

    /**
     * This initializer runs after the `init` block. If `findCachedView` were called from `init`,
     * this line would reset the map to null.
     */
    private var viewCache: HashMap<Int, View>? = null
}
