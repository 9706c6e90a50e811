package com.zennoria.meeting.call.request

import com.galvonex.meeting.common.request.CommonResponseCallback

/**
 * For meeting requests whose answer carries nothing: success is told through onRequestSuccess.
 */
open class MeetingRequestCallback : CommonResponseCallback<Any?>() {

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        onRequestSuccess()
    }

    open fun onRequestSuccess() {
    }
}
