package com.zennoria.meeting.call.ui.attendee

import com.zennoria.meeting.call.request.MeetingUserStatusModel

/**
 * The attendee list after a change, with the host's state (see AttendeeDataSource.hostStatus) or
 * whether more pages follow.
 */
class AttendeeListEvent private constructor(
    private val list: List<MeetingUserStatusModel>,
    val hostStatus: Int,
    val hasMore: Boolean
) {
    constructor(list: List<MeetingUserStatusModel>, hostStatus: Int) : this(list, hostStatus, false)

    constructor(list: List<MeetingUserStatusModel>, hasMore: Boolean) : this(list, AttendeeDataSource.HOST_ABSENT, hasMore)

    fun list() = list
}
