package com.zennoria.meeting.call.ui.attendee

import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * An attendee list built page by page. Its tasks run in order on one worker thread named after
 * the list, which alone touches the list; after release() no task runs.
 */
open class AttendeeDataSource(
    meetingCtoModel: MeetingCtoModel,
    private val requestPageCount: Int,
    name: String
) {
    private val worker: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, name) }

    @Volatile
    private var released = false

    @Volatile
    private var hasMore = false

    @Volatile
    private var lastPageInfo: PageInfo? = null

    protected val totalList = mutableListOf<MeetingUserStatusModel>()

    /**
     * Tells who hosts the meeting.
     */
    protected val attendeeManager = meetingCtoModel

    private var attendeeDataListener: AttendeeDataListener? = null

    protected val listener get() = attendeeDataListener

    /**
     * HOST_ON_MIKE when the host is in the list and speaking, HOST_OFF_MIKE when in it but not
     * speaking, HOST_ABSENT otherwise.
     */
    protected val hostStatus: Int
        get() = totalList.firstOrNull { attendeeManager.isHost(it.userId) }
            ?.let { if (it.isConMike) HOST_ON_MIKE else HOST_OFF_MIKE } ?: HOST_ABSENT

    /**
     * @param key names the task; tasks run in the order given whatever their key
     */
    fun runTask(key: String, block: () -> Unit) {
        if (!released) {
            worker.execute { if (!released) block() }
        }
    }

    fun userList() = totalList

    fun dataListener() = attendeeDataListener

    fun setListener(listener: AttendeeDataListener?) {
        attendeeDataListener = listener
    }

    /**
     * Takes the paging state from a raw page: more follow when the page is full, and the next page
     * starts after its last user.
     */
    protected fun prepareList(page: List<MeetingUserStatusModel>) {
        hasMore = page.size >= requestPageCount
        page.lastOrNull()?.let { lastPageInfo = PageInfo(it.userId, it.joinTime) }
    }

    protected fun prepareUsers(page: List<MeetingUserStatusModel>) = prepareList(page)

    fun hasMore() = hasMore

    fun lastPageInfo() = lastPageInfo

    fun release() {
        released = true
        worker.shutdownNow()
    }

    interface AttendeeDataListener {
        fun onDataChanged(attendeeListEvent: AttendeeListEvent) {}

        fun onPageDataChanged(attendeePageData: AttendeeListEvent) {}
    }

    class PageInfo(val lastId: String, val lastJoinTime: Long)

    companion object {
        const val HOST_ABSENT = 0
        const val HOST_OFF_MIKE = 1
        const val HOST_ON_MIKE = 2
    }
}
