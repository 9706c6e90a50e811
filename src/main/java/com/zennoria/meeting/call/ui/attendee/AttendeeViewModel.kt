/*
 * Loads the meeting's attendees into OnlineAttendeeData and forwards each change it reports
 * through attendeeListLiveData. loadFirstPage fetches the mike list and the first online page
 * together and replaces the data. loadNextPage then pages on from the last page's id and join
 * time, with a guard so only one page request runs at a time. toggleMuteAll flips the meeting-wide
 * mute on the server and, on success, in the shared meeting model and muteAllLiveData. onCleared
 * disposes pending requests and releases the data source.
 */
package com.zennoria.meeting.call.ui.attendee

import androidx.lifecycle.ViewModel
import com.dornemex.eas.eclite.model.PersonDetail
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.meeting.common.request.CommonResponseCallback
import com.zennoria.meeting.call.helper.MeetingHelper
import com.zennoria.meeting.call.request.MeetingRequestClient
import com.zennoria.meeting.call.request.MeetingUserStatusListModel
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.attendee.action.AttendeeActionViewModelAdapter
import com.zennoria.meeting.call.ui.attendee.online.OnlineAttendeeData
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

/**
 * The attendees of the meeting this client is in, page by page.
 */
class AttendeeViewModel : ViewModel() {

    val attendeeListLiveData = ThreadMutableLiveData<AttendeeListEvent>()
    val muteAllLiveData = ThreadMutableLiveData<Boolean>()

    /**
     * The meeting's actions on attendees, given by the screen.
     */
    lateinit var actions: AttendeeActionViewModelAdapter

    /**
     * Read once when the view model is made; every request below uses its roomId, and
     * toggleMuteAll reads and writes its isMuteAll.
     */
    private val meetingCtoModel = MeetingHelper.getInstance().meetingCtoModel

    /**
     * Set before a page request and cleared only after that page is applied; volatile, so a write
     * made on another thread is seen by the next loadNextPage.
     */
    @Volatile
    private var loadingPage = false

    private val disposables = CompositeDisposable()

    /**
     * Each change the data source reports is forwarded unchanged to attendeeListLiveData.
     */
    private val onlineData = OnlineAttendeeData(meetingCtoModel, PAGE_COUNT).apply {
        setListener(object : AttendeeDataSource.AttendeeDataListener {
            override fun onDataChanged(attendeeListEvent: AttendeeListEvent) {
                attendeeListLiveData.value = attendeeListEvent
            }
        })
    }

    /**
     * The users on the mike and the first online page; the applicants are those who applied for
     * the mike.
     */
    fun loadFirstPage() {
        // zip waits for both responses, so updateAll runs once with a matching pair.
        disposables.add(Observable.zip(MeetingRequestClient.requestConMikeList(meetingCtoModel.roomId),
            MeetingRequestClient.requestOnlineList(meetingCtoModel.roomId, PAGE_COUNT),
            BiFunction<MeetingUserStatusListModel, MeetingUserStatusListModel, Unit> { conMike, online ->
                val applicants = (conMike.list + online.list).filter { it.isApplyMike }.distinct().toMutableList()
                // The host row comes from the online page if the host is on it; otherwise one is
                // built from the meeting's host id and name, so updateAll always gets a host.
                val host = online.list.firstOrNull { meetingCtoModel.isHost(it.userId) }
                    ?: MeetingUserStatusModel.generate(meetingCtoModel.hostUserId, PersonDetail(meetingCtoModel.hostName, null, null))
                onlineData.updateAll(applicants, conMike.list, online.list, host)
            }).subscribe())
    }

    /**
     * The next online page, when there is one and none is on its way.
     */
    fun loadNextPage() {
        val page = onlineData.lastPageInfo()
        if (!onlineData.hasMore() || page == null || loadingPage) {
            return
        }
        loadingPage = true
        disposables.add(MeetingRequestClient.requestMoreOnlineList(meetingCtoModel.roomId, page.lastId, page.lastJoinTime, PAGE_COUNT)
            .subscribe {
                onlineData.refreshOnline(it.list)
                // Queued after the page, so the next request starts from its paging state.
                onlineData.runTask("") { loadingPage = false }
            })
    }

    fun toggleMuteAll() {
        val muteAll = !meetingCtoModel.isMuteAll
        // The new state is stored only in onSuccess; a failure leaves the model and
        // muteAllLiveData at their old values.
        MeetingRequestClient.muteAll(meetingCtoModel.roomId, muteAll, object : CommonResponseCallback<Any?>() {
            override fun onSuccess(result: Any?) {
                meetingCtoModel.isMuteAll = muteAll
                muteAllLiveData.value = muteAll
            }
        })
    }

    override fun onCleared() {
        disposables.dispose()
        onlineData.release()
    }

    companion object {
        const val PAGE_COUNT = 30
    }
}
