/*
 * Holds the outcome of one phone call-in for the screens of an activity. setCalling asks the
 * server to call into the room, and its callback posts either the joined meeting model, or an
 * error toast followed by a finish signal. The three outcome streams are exposed read-only.
 * joinedLiveData is handed out mutable, so another part of the screen can mark the call as joined.
 */
package com.zennoria.meeting.call.ui.main.phone

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.meeting.common.request.CommonResponseCallback
import com.galvonex.networksdk.exception.NetworkException
import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.request.MeetingRequestClient
import com.zennoria.meeting.call.unify.CallMeetingCallingImpl

/**
 * A call into a phone meeting, until it has joined the meeting or failed.
 */
class PhoneCallingViewModel : ViewModel() {

    private val finishLiveData = ThreadMutableLiveData<Boolean>()
    private val toastLiveData = ThreadMutableLiveData<String>()
    private val meetingCtoModelLiveData = ThreadMutableLiveData<MeetingCtoModel>()
    /**
     * Nothing in this class sets it; PhoneNormalFragment watches it to drop the calling text.
     */
    private val joinedLiveData = MutableLiveData<Boolean>()

    /**
     * Calls in through the meeting server: the joined meeting is posted, or a failure is told and
     * the call ends.
     */
    fun setCalling(calling: CallMeetingCallingImpl) {
        MeetingRequestClient.callPhone(calling.roomId, object : CommonResponseCallback<MeetingCtoModel>() {
            override fun onSuccess(result: MeetingCtoModel) {
                meetingCtoModelLiveData.value = result
            }

            override fun onError(error: NetworkException) {
                toastLiveData.value = error.errorMessage
                finishLiveData.value = true
            }
        })
    }

    fun getFinishLiveData(): LiveData<Boolean> = finishLiveData

    fun getToastLiveData(): LiveData<String> = toastLiveData

    fun getMeetingCtoModelLiveData(): LiveData<MeetingCtoModel> = meetingCtoModelLiveData

    fun getJoinedLiveData(): MutableLiveData<Boolean> = joinedLiveData

    companion object {
        /**
         * Scoped to the activity, so every fragment of that activity that obtains it shares one
         * instance.
         */
        fun obtain(activity: FragmentActivity): PhoneCallingViewModel =
            ViewModelProvider(activity).get(PhoneCallingViewModel::class.java)
    }
}
