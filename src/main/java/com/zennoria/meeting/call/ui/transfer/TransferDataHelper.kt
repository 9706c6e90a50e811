/*
 * Builds the host-transfer candidate list. refresh rebuilds it from the host, the mic list and the
 * first online page, addMoreUsers appends later online pages, and each change goes to the data
 * listener as an AttendeeListEvent. Both run through runTask, and mergedUsers filters out users
 * already placed.
 */
package com.zennoria.meeting.call.ui.transfer

import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.attendee.AttendeeDataSource
import com.zennoria.meeting.call.ui.attendee.AttendeeListEvent

/**
 * 转让主持人数据层
 */
internal class TransferDataHelper constructor(meetingCtoModel: MeetingCtoModel, requestPageCount: Int) :
    AttendeeDataSource(meetingCtoModel, requestPageCount, "TransferDataHelper") {

    /**
     * Holds the host and the mic-list users; online pages are filtered against it but are never
     * added to it.
     */
    private val mergedUsers = mutableSetOf<MeetingUserStatusModel>()

    fun refresh(conMikeList: MutableList<MeetingUserStatusModel>, onlineList: MutableList<MeetingUserStatusModel>,
                hostUserStatusModel: MeetingUserStatusModel) {
        runTask("") {
            mergedUsers.clear()
            userList().clear()
            //1.添加主持人
            mergedUsers.add(hostUserStatusModel)
            //2.移除重复项
            conMikeList.removeAll(mergedUsers)
            mergedUsers.addAll(conMikeList)
            // The host is in mergedUsers but is never added to userList(), so the host stays out
            // of the list.
            userList().addAll(conMikeList)
            mergedUsers.addAll(userList())
            //3.在线
            addUsers(onlineList)
        }
    }

    fun addMoreUsers(meetingUserStatusModels: MutableList<MeetingUserStatusModel>) {
        runTask("") {
            addUsers(meetingUserStatusModels)
        }
    }

    private fun addUsers(list: MutableList<MeetingUserStatusModel>) {
        prepareUsers(list)
        list.removeAll(mergedUsers)
        userList().addAll(list)
        val listener = dataListener()
        listener?.onPageDataChanged(AttendeeListEvent(ArrayList(userList()), hasMore()))
    }
}
