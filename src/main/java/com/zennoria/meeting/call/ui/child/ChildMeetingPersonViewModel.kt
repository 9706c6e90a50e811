package com.zennoria.meeting.call.ui.child

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.dornemex.eas.eclite.model.PersonDetail
import com.zennoria.meeting.call.helper.MeetingHelper
import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import java.util.concurrent.ConcurrentHashMap

/**
 * The view model of a screen about the meeting's people, with a cache of the persons seen in its
 * attendee lists.
 */
open class ChildMeetingPersonViewModel(application: Application) : AndroidViewModel(application) {

    private val personHelper = PersonHelper()

    val roomId: String
        get() = meetingCtoModel().roomId

    fun meetingCtoModel(): MeetingCtoModel = MeetingHelper.getInstance().meetingCtoModel

    fun personHelper() = personHelper

    class PersonHelper {
        private val personCache = PersonCache()

        /**
         * Keeps the persons of a first list: the users on the mike (conMike) or online.
         */
        fun updateUsers(users: List<MeetingUserStatusModel>, conMike: Boolean) = personCache.putAll(users)

        /**
         * Keeps the persons of a further page.
         */
        fun appendUsers(users: List<MeetingUserStatusModel>) = personCache.putAll(users)

        fun personCache() = personCache
    }

    class PersonCache {
        private val persons = ConcurrentHashMap<String, PersonDetail>()

        internal fun putAll(users: List<MeetingUserStatusModel>) = users.forEach {
            persons[it.userId] = PersonDetail(it.personName, it.personAvatar, it.personCompanyName)
        }

        fun getPerson(userId: String): PersonDetail? = persons[userId]
    }
}
