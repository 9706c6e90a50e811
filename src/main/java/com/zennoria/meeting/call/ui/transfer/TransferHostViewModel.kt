/*
 * Loads and pages the transfer candidates and sends the chosen host transfer. loadInitialData zips
 * the mic list with the first online page, updates the person cache and rebuilds
 * TransferDataHelper, whose listener posts each AttendeeListEvent to pageLiveData. loadMore
 * fetches the next online page from the last page cursor. Requests are held in disposables, which
 * onCleared disposes before releasing the helper.
 */
package com.zennoria.meeting.call.ui.transfer

import android.app.Application
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.logging.Logger
import com.galvonex.meeting.common.request.CommonResponseCallback
import com.zennoria.meeting.call.helper.MeetingHelper
import com.zennoria.meeting.call.request.MeetingRequestCallback
import com.zennoria.meeting.call.request.MeetingRequestClient
import com.zennoria.meeting.call.request.MeetingUserStatusListModel
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.attendee.AttendeeDataSource
import com.zennoria.meeting.call.ui.attendee.AttendeeListEvent
import com.zennoria.meeting.call.ui.attendee.AttendeeViewModel
import com.zennoria.meeting.call.ui.child.ChildMeetingPersonViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

class TransferHostViewModel constructor(application: Application) :
    ChildMeetingPersonViewModel(application) {
    val pageLiveData = ThreadMutableLiveData<AttendeeListEvent>()

    private val tag = "TransferHostViewModel"

    private val disposables = CompositeDisposable()

    /**
     * Created on first use with PAGE_COUNT per page; its listener sets pageLiveData and logs the
     * list size.
     */
    private val transferDataHelper by lazy {
        TransferDataHelper(meetingCtoModel(), AttendeeViewModel.PAGE_COUNT)
            .apply {
                setListener(object : AttendeeDataSource.AttendeeDataListener {
                    override fun onPageDataChanged(attendeePageData: AttendeeListEvent) {
                        pageLiveData.value = attendeePageData
                        Logger.d(tag, "transfer:${attendeePageData.list().size} ")
                    }
                })
            }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes pending list requests and then releases the helper; accessing the helper here
        // creates it if it was never used.
        disposables.dispose()
        transferDataHelper.release()
    }

    /**
     * 执行转让操作
     */
    fun transferHost(userId: String, userName: String) {
        // Uses the inherited roomId; on success TransferCallback records the new host id and name
        // in MeetingHelper.
        MeetingRequestClient.instance.transferHost(
            roomId,
            userId,
            TransferCallback(userId, userName)
        )
    }

    fun transferHostById(newHostId: String) {
        // Reads roomId from MeetingHelper, which shadows the inherited property; on success
        // HostChangeCallback reports the transfer, sets need-leave and calls destroy.
        val roomId = MeetingHelper.getInstance().roomId
        MeetingRequestClient.changeHost(roomId, newHostId, HostChangeCallback())
    }

    fun loadInitialData() {
        // zip emits only after both requests have each returned one value. The combiner does all
        // the work and returns an empty string, so the subscriber has nothing to do.
        disposables.add(Observable.zip(
            MeetingRequestClient.requestConMikeList(roomId),
            MeetingRequestClient.instance.requestOnlineList(roomId, AttendeeViewModel.PAGE_COUNT),
            BiFunction<MeetingUserStatusListModel, MeetingUserStatusListModel, String> { conMikeListModel, onlineListModel ->
                personHelper().updateUsers(conMikeListModel.list, true)
                personHelper().updateUsers(onlineListModel.list, false)
                // The host model is built from the cached person for hostUserId after both lists
                // are cached, and refresh uses it to keep the host out of the list.
                val hostUserStatusModel = MeetingUserStatusModel.generate(MeetingHelper.getInstance().hostUserId, personHelper().personCache().getPerson(MeetingHelper.getInstance().hostUserId))
                transferDataHelper.refresh(conMikeListModel.list, onlineListModel.list, hostUserStatusModel)
                return@BiFunction ""
            }
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
            })
    }

    fun loadMore() {
        // Does nothing when the helper reports no more pages or has no lastPageInfo; otherwise
        // lastId and lastJoinTime form the cursor for the next PAGE_COUNT users.
        if (transferDataHelper.hasMore()) {
            val lastPageInfo = transferDataHelper.lastPageInfo()

            lastPageInfo?.let {
                disposables.add(MeetingRequestClient.requestMoreOnlineList(roomId, it.lastId, it.lastJoinTime, AttendeeViewModel.PAGE_COUNT)
                    .subscribe {
                        // The person cache gets the new users before the helper appends them.
                        personHelper().appendUsers(it.list)
                        transferDataHelper.addMoreUsers(it.list)
                    })
            }
        }
    }

    private class TransferCallback constructor(private val userId: String, private val userName: String) : MeetingRequestCallback() {
        override fun onRequestSuccess() {
            super.onRequestSuccess()
            MeetingHelper.getInstance().updateHost(userId, userName)
        }
    }

    private class HostChangeCallback : CommonResponseCallback<String>() {
        override fun onSuccess(result: String) {
            super.onSuccess(result)
            val helper = MeetingHelper.getInstance()
            helper.onHostTransferred()
            helper.setNeedLeave(true).destroy()
        }
    }
}
