/*
 * Inflates the meeting screen's top bar. Once `bind` is called with a `MeetingViewModel` and a
 * `LifecycleOwner`, it sends the camera-switch, exit, suspend, title long-press and recording-icon
 * taps to that view model. LiveData from the view model's live data model fills in the host name
 * and meeting time. It also drives the switch and rotate buttons through `controlVisibleChanged`.
 * `normalView`, set by `setNormalView`, chooses which visibility rules apply, and `setNormalView`
 * replays the current `controlVisible` value only after `bind` has stored the view model.
 */
package com.zennoria.meeting.app.ui.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.melvenix.android.util.ResourceUtils
import com.galvonex.common.ui.widget.PressAlphaImageView
import com.galvonex.context.AppContext
import com.galvonex.framework.router.Router
import com.galvonex.utils.ClickUtils
import com.zennoria.meeting.app.R
import com.zennoria.meeting.app.ui.MeetingViewModel

/**
 * 主界面顶部操作区域
 */
class MeetingTopControlLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * True for the normal layout. False keeps the rotate button shown and lets only the switch
     * button follow `controlVisible`.
     */
    private var normalView: Boolean = true
    /**
     * Null until `bind` stores it. While null, `setNormalView` skips replaying the current control
     * visibility.
     */
    private var viewModel: MeetingViewModel? = null

    init {
        inflate(context, R.layout.meeting_ly_top_control, this)
        // An empty listener makes this bar consume taps so they do not fall through to views
        // underneath it.
        setOnClickListener {
            //拦截点击事件
        }
    }

    /**
     * Each call registers a fresh set of observers and listeners on the same views and LiveData.
     */
    fun bind(meetingViewModel: MeetingViewModel, lifecycleOwner: LifecycleOwner, isNormal: Boolean) {
        // This runs before `viewModel` is assigned, so on the first `bind` nothing is replayed.
        // The `controlVisible` observer added below delivers the current value once the owner is
        // started.
        setNormalView(isNormal)
        viewModel = meetingViewModel
        if (!isNormal) {
            findViewById<PressAlphaImageView>(R.id.meeting_ly_top_control_land).visibility = VISIBLE
        }
        ClickUtils.setOnClickListener(findViewById<PressAlphaImageView>(R.id.meeting_ly_top_control_switch),
            SwitchCameraListener(meetingViewModel))
        ClickUtils.setOnClickListener(findViewById<PressAlphaImageView>(R.id.meeting_ly_top_control_exit),
            ExitClickListener(meetingViewModel))
        ClickUtils.setOnClickListener(findViewById<PressAlphaImageView>(R.id.meeting_ly_top_control_sus)) {
            // Requires the view to have been created with a `FragmentActivity` context. Any other
            // context makes this cast throw.
            meetingViewModel.suspendMeeting(context as FragmentActivity)
        }
        findViewById<TextView>(R.id.meeting_ly_top_control_title).setOnLongClickListener(
            LongClickListener(meetingViewModel)
        )

        val model = meetingViewModel.getLiveDataModel()
        model.controlVisible.observe(lifecycleOwner, Observer(this::controlVisibleChanged))
        model.hostName.observe(lifecycleOwner, Observer { name ->
            findViewById<TextView>(R.id.meeting_main_top_host).text = ResourceUtils.getString(R.string.meeting_format_host, name)
        })
        model.meetingTime.observe(lifecycleOwner, Observer { time ->
            findViewById<TextView>(R.id.meeting_main_top_time).text = ResourceUtils.getString(R.string.meeting_format_time, time)
        })

        //是否显示转写文字
        if (meetingViewModel.getMeetingCtoModel().haveSummary()) {
            // An `AnimationDrawable` only animates after `start()`. Any other drawable in the
            // layout is left static.
            val iconRecord = findViewById<ImageView>(R.id.meeting_top_audio_recording)
            iconRecord.visibility = VISIBLE
            val drawable = iconRecord.drawable
            if (drawable is AnimationDrawable) {
                drawable.start()
            }
            //有速记链接时点击打开
            if (!TextUtils.isEmpty(meetingViewModel.getMeetingCtoModel().shortHandInfoUrl)) {
                ClickUtils.setOnClickListener(findViewById(R.id.meeting_top_audio_recording),
                    ShortHandClickListener(meetingViewModel))
            }
        } else {
            findViewById<ImageView>(R.id.meeting_top_audio_recording).visibility = GONE
        }

    }


    /**
     * 改变直播模式下颜色
     */
    fun setLiveStyle() {
        // Recolours the host, divider and time to `white_80` and the title to `fc30`. Nothing here
        // restores the earlier colours.
        findViewById<TextView>(R.id.meeting_main_top_host).setTextColor(
            ContextCompat.getColor(context, R.color.white_80))
        findViewById<ImageView>(R.id.meeting_main_top_space).setImageResource(R.color.white_80)
        findViewById<TextView>(R.id.meeting_main_top_time).setTextColor(
            ContextCompat.getColor(context, R.color.white_80))
        findViewById<TextView>(R.id.meeting_ly_top_control_title).setTextColor(
            ContextCompat.getColor(context, R.color.fc30))
    }

    /**
     * 顶部栏显现与隐藏
     */
    private fun controlVisibleChanged(visible: Boolean) {
        // Example: in normal mode with `visible` false, both buttons become `GONE`. In non-normal
        // mode with `visible` false, only the switch becomes `INVISIBLE`, keeping its space, while
        // the rotate button stays `VISIBLE` as set by `setNormalView`.
        if (normalView) {
            if (visible) {
                findViewById<PressAlphaImageView>(R.id.meeting_ly_top_control_switch).visibility =
                    VISIBLE
                // In normal mode the rotate button keeps its layout space but is not drawn, even
                // while the bar is visible.
                findViewById<PressAlphaImageView>(R.id.meeting_ly_top_control_land).visibility =
                    INVISIBLE
            } else {
                findViewById<PressAlphaImageView>(R.id.meeting_ly_top_control_switch).visibility =
                    GONE
                findViewById<PressAlphaImageView>(R.id.meeting_ly_top_control_land).visibility =
                    GONE
            }
        } else {
            findViewById<PressAlphaImageView>(R.id.meeting_ly_top_control_switch).visibility =
                if (visible) VISIBLE else INVISIBLE
        }
    }

    private class SwitchCameraListener(private val viewModel: MeetingViewModel) : ClickUtils.ClickListener {
        override fun onClick() {
            viewModel.switchCamera()
        }
    }

    private class ExitClickListener(private val viewModel: MeetingViewModel) : ClickUtils.ClickListener {
        override fun onClick() {
            viewModel.exitMeeting()
        }
    }

    /**
     * Returns the same rotate button whose visibility `setNormalView` and `controlVisibleChanged`
     * manage.
     */
    fun getIvRotate(): ImageView {
        return findViewById(R.id.meeting_ly_top_control_land)
    }

    fun setNormalView(normalView: Boolean) {
        this.normalView = normalView
        // Going back to normal does not hide the rotate button here. The replay below does that
        // only when `controlVisible` already holds a value.
        if (!normalView) {
            findViewById<PressAlphaImageView>(R.id.meeting_ly_top_control_land).visibility = VISIBLE
        }
        // If the view model, live data model, LiveData or its value is null, the chain stops and
        // visibility is left unchanged.
        viewModel?.let {
            it.getLiveDataModel()?.let { liveDataModel ->
                liveDataModel.controlVisible?.let { liveData ->
                    liveData.value?.let { v ->
                        controlVisibleChanged(v)
                    }
                }
            }
        }
    }

    private class LongClickListener(private val viewModel: MeetingViewModel) : OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            viewModel.toggleDebugInfo()
            // Returning true marks the long press as handled.
            return true
        }
    }


    fun setTitle(title: String) {
        findViewById<TextView>(R.id.meeting_ly_top_control_title).text = title
    }

    private class ShortHandClickListener(private val viewModel: MeetingViewModel) : ClickUtils.ClickListener {
        override fun onClick() {
            // The page is built from the application context and receives the shorthand URL, read
            // at click time, under the key `webviewUrl`.
            val builder = Router.build(AppContext.getContext(), "cloudhub://web/new")
            val extra = Bundle()
            val meetingCtoModel = viewModel.meetingCtoModel
            extra.putString("webviewUrl", meetingCtoModel.shortHandInfoUrl)
            builder.withExtras(extra).navigate()
        }
    }

}
