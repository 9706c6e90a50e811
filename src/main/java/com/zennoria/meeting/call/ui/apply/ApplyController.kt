/*
 * Shows the apply-to-speak button, hides it in landscape, and sends the application when it is
 * tapped. After a successful request the button disables itself and reads as sent. When the host's
 * tip 2 arrives, the button is enabled again with its apply label, ready for another application.
 */
package com.zennoria.meeting.call.ui.apply

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import com.galvonex.meeting.common.request.CommonResponseCallback
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.utils.onClick
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.helper.MeetingHelper
import com.zennoria.meeting.call.request.MeetingRequestClient
import com.zennoria.meeting.call.ui.MeetingViewModel

/**
 * The button by which an attendee applies to speak, in meetings that offer it.
 */
class ApplyController {

    private var applyView: View? = null

    fun attach(activity: Activity, stub: ViewStub, owner: LifecycleOwner, viewModel: MeetingViewModel?) {
        // A ViewStub can be inflated only once, so attach works once per stub.
        val button = stub.inflate() as TextView
        applyView = button
        // Applies the current orientation at once, so the button is already right before any
        // configuration change arrives.
        onConfigurationChanged(activity.resources.configuration)
        // The host's approval (tip 2) answers the application; another one may follow later.
        viewModel?.getMeetingLiveData()?.getHostTipLiveData()?.observe(owner) {
            if (it == 2) {
                button.isEnabled = true
                button.setText(R.string.meeting_apply_speak)
            }
        }
        button.onClick {
            // Without a view model or a meeting model, a tap sends nothing.
            val model = viewModel?.meetingCtoModel ?: return@onClick
            MeetingRequestClient.applyMike(model.roomId, MeetingHelper.getInstance().myUserId,
                object : CommonResponseCallback<Any?>() {
                    override fun onSuccess(result: Any?) {
                        // Disabling the button blocks a second application until the host's tip 2
                        // re-enables it.
                        button.isEnabled = false
                        button.setText(R.string.meeting_apply_sent)
                    }

                    override fun onError(error: NetworkException) {
                        viewModel.getMeetingLiveData().getToastLiveData().value = error.errorMessage
                    }
                })
        }
    }

    /**
     * The button gives way to the full-screen landscape views.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        applyView?.isVisible = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE
    }
}
