package com.zennoria.meeting.call.request

import com.galvonex.meeting.common.request.CommonResponseCallback
import com.galvonex.networksdk.NetworkConfig
import com.galvonex.networksdk.network.NetManager
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.PureJSONRequest
import io.reactivex.Observable
import org.json.JSONArray
import org.json.JSONObject

/**
 * The meeting server's requests: JSON posted to paths under NetworkConfig's base URL.
 */
object MeetingRequestClient {

    val instance get() = this

    private class MeetingRequest<T>(path: String, private val params: JSONObject, private val parser: (Any?) -> T,
                                    listener: Response.ResponseListener<T>?) :
        PureJSONRequest<T>(NetworkConfig.getInstance().baseUrl() + path, listener) {

        override fun getPureJSON(): String = params.toString()

        override fun parseData(data: Any?): T = parser(data)
    }

    private fun <T> request(path: String, parser: (Any?) -> T, listener: Response.ResponseListener<T>?,
                            vararg params: Pair<String, Any?>) =
        MeetingRequest(path, JSONObject().apply { params.forEach { put(it.first, it.second) } }, parser, listener)

    private fun send(path: String, listener: Response.ResponseListener<Any?>?, vararg params: Pair<String, Any?>): String =
        NetManager.getInstance().sendRequest(request(path, { it }, listener, *params))

    private fun users(data: Any?) = MeetingUserStatusListModel().apply {
        val array = data as JSONArray
        for (i in 0 until array.length()) list.add(MeetingUserStatusModel.fromJson(array.getJSONObject(i)))
    }

    /**
     * A failed page shows its message and counts as an empty page.
     */
    private fun userPage(path: String, vararg params: Pair<String, Any?>): Observable<MeetingUserStatusListModel> =
        NetManager.getInstance().rxRequest(request(path, ::users, null, *params)).map {
            if (it.isSuccess) it.result else MeetingUserStatusListModel().also { _ -> CommonResponseCallback.toast(it.error.errorMessage) }
        }

    fun join(roomId: String, isCreate: Boolean, callback: Response.ResponseListener<Any?>) =
        send("meeting/join", callback, "roomId" to roomId, "isCreate" to isCreate)

    fun leave(roomId: String, callback: Response.ResponseListener<Any?>?) = send("meeting/leave", callback, "roomId" to roomId)

    /**
     * Ends the meeting for everyone.
     */
    fun end(roomId: String, callback: Response.ResponseListener<Any?>?) = send("meeting/end", callback, "roomId" to roomId)

    fun openMike(roomId: String, userId: String, callback: Response.ResponseListener<Any?>) =
        send("meeting/openMike", callback, "roomId" to roomId, "userId" to userId)

    fun applyMike(roomId: String, userId: String, callback: Response.ResponseListener<Any?>) =
        send("meeting/applyMike", callback, "roomId" to roomId, "userId" to userId)

    /**
     * Links the meeting to its group chat.
     */
    fun relateGroup(roomId: String, callback: Response.ResponseListener<Any?>) =
        send("meeting/relateGroup", callback, "roomId" to roomId)

    /**
     * Calls into a phone meeting; the answer is the joined meeting.
     */
    fun callPhone(roomId: String, callback: Response.ResponseListener<MeetingCtoModel>): String =
        NetManager.getInstance().sendRequest(request("meeting/phone/call", { MeetingCtoModel.fromJson(it as JSONObject) },
            callback, "roomId" to roomId))

    /**
     * One action on an attendee (or, with no user, on the meeting), at meeting/attendee/<action>.
     */
    fun attendeeAction(roomId: String, action: String, userId: String?, callback: Response.ResponseListener<Any?>,
                       vararg extra: Pair<String, Any?>) =
        send("meeting/attendee/$action", callback, "roomId" to roomId, "userId" to userId, *extra)

    fun muteAll(roomId: String, mute: Boolean, callback: Response.ResponseListener<Any?>) =
        send("meeting/muteAll", callback, "roomId" to roomId, "mute" to mute)

    /**
     * Makes another attendee the host; this client stays in the meeting.
     */
    fun transferHost(roomId: String, userId: String, callback: MeetingRequestCallback) =
        send("meeting/transferHost", callback, "roomId" to roomId, "userId" to userId)

    /**
     * Hands the host role over before this client leaves.
     */
    fun changeHost(roomId: String, newHostId: String, callback: CommonResponseCallback<String>): String =
        NetManager.getInstance().sendRequest(request("meeting/changeHost", { it?.toString() ?: "" }, callback,
            "roomId" to roomId, "userId" to newHostId))

    fun requestConMikeList(roomId: String) = userPage("meeting/conMikeList", "roomId" to roomId)

    fun requestOnlineList(roomId: String, count: Int) = userPage("meeting/onlineList", "roomId" to roomId, "count" to count)

    /**
     * The online page after the one that ended with lastId, who joined at lastJoinTime.
     */
    fun requestMoreOnlineList(roomId: String, lastId: String, lastJoinTime: Long, count: Int) =
        userPage("meeting/onlineList", "roomId" to roomId, "count" to count, "lastId" to lastId, "lastJoinTime" to lastJoinTime)
}
