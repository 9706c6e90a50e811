package com.zennoria.meeting.call.unify

import java.io.Serializable

/**
 * A call into the phone meeting of the given room.
 */
class CallMeetingCallingImpl(val roomId: String) : Serializable
