package com.zennoria.meeting.call.ui.child

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.melvenix.android.ui.MelveNixFragmentActivity
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.helper.MeetingHelper

/**
 * A screen opened from the meeting: a title, an optional right button and the content layout,
 * with the view model it names. It finishes when the meeting session ends.
 */
abstract class ChildMeetingActivity<VM : ViewModel> : MelveNixFragmentActivity() {

    protected val viewModel: VM by lazy { ViewModelProvider(this).get(getViewModelClass()) }

    protected lateinit var rightButton: TextView

    private lateinit var content: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.meeting_act_child)
        findViewById<TextView>(R.id.meeting_act_child_title).setText(getTitleResId())
        rightButton = findViewById(R.id.meeting_act_child_right)
        content = findViewById(R.id.meeting_act_child_content)
        content.setBackgroundResource(getContentBgResId())
        layoutInflater.inflate(getLayoutId(), content, true)
        MeetingHelper.getInstance().sessionEndLiveData.observeEvent(this) { finish() }
        setupViews()
    }

    abstract fun setupViews()

    abstract fun getLayoutId(): Int

    @StringRes
    abstract fun getTitleResId(): Int

    open fun getContentBgResId(): Int = 0

    abstract fun getViewModelClass(): Class<VM>

    /**
     * The content's height in pixels; 0 fits it to what it holds.
     */
    fun setContentHeight(height: Int) {
        content.layoutParams.height = if (height == 0) ViewGroup.LayoutParams.WRAP_CONTENT else height
        content.requestLayout()
    }

    fun setRightAsButton(@StringRes text: Int) {
        rightButton.setText(text)
        rightButton.visibility = View.VISIBLE
    }
}
