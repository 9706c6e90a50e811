/*
 * Retries linking the meeting's room to its group through the server and reports the outcome on
 * the meeting's toast stream: a fixed done message on success, or the error's own message on
 * failure.
 */
package com.zennoria.meeting.call.ui.social

import android.app.Activity
import com.galvonex.meeting.common.request.CommonResponseCallback
import com.galvonex.networksdk.exception.NetworkException
import com.melvenix.android.util.ResourceUtils
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.request.MeetingRequestClient
import com.zennoria.meeting.call.ui.MeetingViewModel

class SocialViewModelAdapterImpl(private val meetingViewModel: MeetingViewModel) : SocialViewModelAdapter {

    override fun handleAutoRelateError(activity: Activity) {
        // Taken once before the request, so both callbacks post to the same stream.
        val toast = meetingViewModel.getMeetingLiveData().getToastLiveData()
        MeetingRequestClient.relateGroup(meetingViewModel.meetingCtoModel.roomId, object : CommonResponseCallback<Any?>() {
            override fun onSuccess(result: Any?) {
                toast.value = ResourceUtils.getString(R.string.meeting_relate_group_done)
            }

            override fun onError(error: NetworkException) {
                toast.value = error.errorMessage
            }
        })
    }
}
