/*
 * Keeps the online attendee list as one ordered totalList: updateAll rebuilds it with the host
 * first, then apply entries, then con-mike entries, then online users not already among those.
 * onlineSnapshot remembers that head so online users are not added twice. Every other method runs
 * its body through runTask, edits totalList in place, and sends the listener an ArrayList copy
 * with hostStatus only when something changed.
 */
package com.zennoria.meeting.call.ui.attendee.online

import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.attendee.AttendeeListEvent
import com.zennoria.meeting.call.ui.attendee.AttendeeDataSource

class OnlineAttendeeData(
        meetingCtoModel: MeetingCtoModel,
        requestPageCount: Int
) : AttendeeDataSource(meetingCtoModel, requestPageCount, "onlineData") {

    /**
     * Holds the host, apply and con-mike entries from the last updateAll. updateOnline drops
     * online users equal to any of them.
     */
    private val onlineSnapshot = mutableListOf<MeetingUserStatusModel>()

    /**
     * 应用全量数据
     */
    fun updateAll(
            applyList: MutableList<MeetingUserStatusModel>,
            conMikeList: MutableList<MeetingUserStatusModel>,
            onlineList: MutableList<MeetingUserStatusModel>,
            hostUserStatusModel: MeetingUserStatusModel
    ) {
        runTask("") {
            totalList.clear()
            onlineSnapshot.clear()
            totalList.addAll(applyList)
            // The host is removed from the caller's conMikeList so it is not appended twice.
            // Without a host there, hostUserStatusModel fills the first slot. Example: apply [A]
            // and con-mike [H, B], with H the host, give [H, A, B].
            val host = conMikeList.firstOrNull { attendeeManager.isHost(it.userId) }
            if (host != null) {
                totalList.add(0, host)
                conMikeList.remove(host)
            } else {
                totalList.add(0, hostUserStatusModel)
            }
            totalList.addAll(conMikeList)
            onlineSnapshot.addAll(totalList)

            updateOnline(onlineList)
        }
    }

    /**
     * 应用在线列表, onlineList 直接处理不再拷贝产生新的数据
     */
    fun refreshOnline(onlineList: MutableList<MeetingUserStatusModel>) {
        runTask("") {
            updateOnline(onlineList)
        }
    }

    /**
     * Edits onlineList itself: after prepareList, entries equal to snapshot members are removed
     * and the rest are appended. Continuing the example, online [A, C] leaves [C], so totalList
     * becomes [H, A, B, C].
     */
    private fun updateOnline(onlineList: MutableList<MeetingUserStatusModel>) {

        prepareList(onlineList)
        onlineList.removeAll(onlineSnapshot)

        totalList.addAll(onlineList)

        // A copy is sent so that later edits to totalList do not change the listener's list.
        listener?.onDataChanged(AttendeeListEvent(ArrayList(totalList), hostStatus))
    }

    /**
     * 应用用户状态
     */
    fun updateStatus(userId: String?, isMute: Int, baleMike: Int, gpsStatus: Int) {
        runTask("") {

            var index = totalList.indexOfFirst { user -> user.userId == userId }
            if (index >= 0) {
                // The entry is replaced by a copy instead of being changed in place, so lists
                // already sent keep their old values. An unknown userId sends no event.
                val meetingUserStatusModel = totalList[index].copy(gpsStatus, baleMike, isMute)
                totalList[index] = meetingUserStatusModel
                listener?.onDataChanged(AttendeeListEvent(ArrayList(totalList), hostStatus))
            }
        }
    }

    /**
     * 应用用户连麦申请状态
     * @param userId 用户id
     * @param isConnect 连麦申请状态
     */
    fun updateApplyMike(userId: String?, isConnect: Boolean) {
        runTask("") {

            var index = totalList.indexOfFirst { user -> user.userId == userId }
            if (index >= 0) {
                // Cloned before setApplyMike so earlier lists sent to the listener stay unchanged.
                val user = totalList[index].clone()
                user.setApplyMike(isConnect)
                totalList[index] = user
                listener?.onDataChanged(AttendeeListEvent(ArrayList(totalList), hostStatus))
            }
        }
    }

    /**
     * 替换列表中相同的用户
     */
    fun updateUser(meetingUserStatusModel: MeetingUserStatusModel) {
        runTask("") {
            // Matching uses the model's equals, so an argument equal to no entry is ignored.
            val oldIndex = totalList.indexOf(meetingUserStatusModel)
            if (oldIndex >= 0) {
                totalList[oldIndex] = meetingUserStatusModel
                listener?.onDataChanged(AttendeeListEvent(ArrayList(totalList), hostStatus))
            }
        }
    }

    /**
     * 从列表移除用户
     */
    fun removeUser(meetingUserStatusModel: MeetingUserStatusModel) {
        runTask("") {
            if (totalList.remove(meetingUserStatusModel)) {
                listener?.onDataChanged(AttendeeListEvent(ArrayList(totalList), hostStatus))
            }
        }
    }
}
