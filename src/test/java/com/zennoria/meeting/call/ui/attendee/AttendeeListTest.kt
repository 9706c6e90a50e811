/*
 * Robolectric tests of the online attendee list and its per-attendee action sheet in a joined
 * MeetingActivity. showList sets the conMikeList and onlineList replies, joins, adds
 * SingleOnlineAttendeeFragment and waits for the first page. The tests then tap rows and sheet
 * actions and check what was sent with request or requested. activity and list are set only in
 * showList, so every test calls it first, and openSheet and tapAction work on the rows it loaded.
 */
package com.zennoria.meeting.call.ui.attendee

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dornemex.eas.eclite.model.Me
import com.galvonex.ui.dialog.MeetingDialogFragment
import com.zennoria.meeting.app.ui.action.ActionModel
import com.zennoria.meeting.app.ui.main.MeetingShowingInstance
import com.zennoria.meeting.call.MeetingTestBase
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.ui.MeetingActivity
import com.zennoria.meeting.call.ui.attendee.action.AttendeeActionAdapter
import com.zennoria.meeting.call.ui.attendee.action.SingleAttendeeActionDialogFragment
import com.zennoria.meeting.call.ui.attendee.online.OnlineAttendeeAdapter
import com.zennoria.meeting.call.ui.attendee.online.SingleOnlineAttendeeFragment
import com.zennoria.meeting.call.ui.transfer.TransferHostActivity
import com.galvonex.testing.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AttendeeListTest : MeetingTestBase() {

    private lateinit var activity: MeetingActivity
    private lateinit var list: RecyclerView

    /**
     * The online attendee list shown on a joined meeting screen, by default: the host "me" and Bob on
     * the mike, Ann applying, Carol and a full page of others online.
     */
    private fun showList(model: MeetingCtoModel = meeting(hostMode = true),
                         conMike: String = "[${user("me", "Host", conMike = true)},${user("b", "Bob", conMike = true)}]",
                         online: String = "[${user("me", "Host")},${user("b", "Bob")},${user("c", "Carol", audio = true, video = true)}," +
                                 "${user("a", "Ann", applyMike = true)},${(1..26).joinToString(",") { user("o$it", joinTime = 100L + it) }}]",
                         count: Int = 30) {
        // Both replies are set before joined, so the first loads of the two lists receive them.
        reply("meeting/conMikeList", conMike)
        reply("meeting/onlineList", online)
        activity = joined(model)
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, SingleOnlineAttendeeFragment.createInstance(), "attendees").commitNow()
        list = activity.findViewById(R.id.meeting_frg_attendee_rv)
        // The default count of 30 is the four named users plus the 26 others; me and b appear in
        // both lists but give one row each.
        awaitMain("first page") { list.adapter!!.itemCount == count }
        // Takes the first-page request here, so the paging request checked later in a test is a
        // separate one.
        request("meeting/onlineList")
    }

    private fun rows() = (list.adapter as OnlineAttendeeAdapter).datas.map { it.userId }

    @Test
    fun hostFirstThenApplicantsOnMikeAndOthersWithPagingAndMuteAll() {
        showList()
        // The host me comes first, then Ann, who applies, then Bob on the mike, then Carol, then
        // the others in join-time order.
        assertEquals(listOf("me", "a", "b", "c") + (1..26).map { "o$it" }, rows())

        // Row 3 is Carol, whose audio and video are on; the lambda looks the holder up again on
        // each call because rebinding can replace the view.
        val secondary = { list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.meeting_item_attendee_secondary) }
        assertEquals(View.VISIBLE, secondary().visibility)
        activity.findViewById<View>(R.id.meeting_frg_attendee_mute_all).performClick()
        assertTrue(request("meeting/muteAll").getBoolean("mute"))
        awaitMain("muted") { secondary().visibility == View.GONE }

        // The second-page reply is set before scrolling, since reaching the last row, position 29,
        // starts the next load.
        reply("meeting/onlineList", "[${user("z", "Zoe")}]")
        list.scrollToPosition(29)
        val page = request("meeting/onlineList")
        // The paging request carries the last row, o26, whose join time is 100 + 26 = 126.
        assertEquals("o26", page.getString("lastId"))
        assertEquals(126L, page.getLong("lastJoinTime"))
        awaitMain("second page") { rows().size == 31 }
        assertEquals("z", rows().last())
    }

    private fun openSheet(userId: String): SingleAttendeeActionDialogFragment {
        val position = rows().indexOf(userId)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // lastOrNull takes the newest sheet when several have been opened in one test.
        val sheet = { activity.supportFragmentManager.fragments.filterIsInstance<SingleAttendeeActionDialogFragment>().lastOrNull() }
        val name = (list.adapter as OnlineAttendeeAdapter).datas[position].personName
        // Waits until the sheet shows the tapped row's name, since it is laid out after the click
        // returns.
        awaitMain("sheet") { sheet()?.view?.findViewById<TextView>(R.id.meeting_dialog_action_attendee_name)?.text == name }
        return sheet()!!
    }

    private fun SingleAttendeeActionDialogFragment.actions() =
        requireView().findViewById<RecyclerView>(R.id.meeting_dialog_action_attendee_rv)

    private fun tapAction(userId: String, textRes: Int) {
        val actions = openSheet(userId).actions()
        // Action rows are clicked by adapter index, so the first one must be laid out before any
        // is looked up.
        awaitMain("actions laid out") { actions.findViewHolderForAdapterPosition(0) != null }
        val index = (actions.adapter as AttendeeActionAdapter).datas.indexOfFirst { it.textRes == textRes }
        actions.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    }

    @Test
    fun rowTapOpensTheSheetWhoseActionsSendTheirRequests() {
        showList()
        val sheet = openSheet("c")
        assertEquals("Carol", sheet.requireView().findViewById<TextView>(R.id.meeting_dialog_action_attendee_name).text)
        assertEquals("Co Carol", sheet.requireView().findViewById<TextView>(R.id.meeting_dialog_action_attendee_company).text)
        // Carol has audio and video on and is not on the mike, so she gets these four actions in
        // this order.
        assertEquals(listOf(R.string.meeting_action_close_mike, R.string.meeting_action_close_camera,
            R.string.meeting_action_allow_con_mike, R.string.meeting_action_deny_it),
            (sheet.actions().adapter as AttendeeActionAdapter).datas.map(ActionModel::getTextRes))
        sheet.dismiss()

        // These three send their request at once, with no confirmation dialog.
        for ((action, path) in listOf(R.string.meeting_action_close_mike to "closeMike",
                R.string.meeting_action_close_camera to "closeCamera", R.string.meeting_action_allow_con_mike to "inviteConnect")) {
            tapAction("c", action)
            assertEquals("c", request("meeting/attendee/$path").getString("userId"))
        }

        tapAction("c", R.string.meeting_action_deny_it)
        val confirm = dialog(activity, MeetingDialogFragment.TAG)
        assertEquals("Remove Carol from the meeting?", confirm.title())
        // Removing asks first, and nothing is sent until the dialog is confirmed.
        assertFalse(requested("meeting/attendee/remove"))
        confirm.click()
        assertEquals("c", request("meeting/attendee/remove").getString("userId"))

        tapAction("me", R.string.meeting_action_transfer_host)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TransferHostActivity::class.java.name, started.component!!.className)
        // With true as the default, this passes only when IS_QUIT is present and false.
        assertFalse(started.getBooleanExtra("IS_QUIT", true))
    }

    @Test
    fun sheetRulesFollowTheMeetingTypeAndTheTarget() {
        showList(meeting(type = MeetingCtoModel.TYPE_LIVE, hostMode = true))
        // With me sharing a file, the host's own sheet adds the close-file action; the sharer is
        // cleared before Bob's sheet is opened.
        MeetingShowingInstance.getInstance().setFileSharer("me")
        val host = openSheet("me")
        assertEquals(listOf(R.string.meeting_action_transfer_host, R.string.meeting_action_close_file),
            (host.actions().adapter as AttendeeActionAdapter).datas.map(ActionModel::getTextRes))
        host.dismiss()
        MeetingShowingInstance.getInstance().setFileSharer(null)
        // In a live meeting, Bob, who is on the mike, gets switch-main, leave-mike and ban.
        val onMike = openSheet("b")
        assertEquals(listOf(R.string.meeting_action_switch_main, R.string.meeting_action_down_con_mike, R.string.meeting_action_ban_it),
            (onMike.actions().adapter as AttendeeActionAdapter).datas.map(ActionModel::getTextRes))
        onMike.dismiss()

        // Unlike Carol's actions in a normal meeting, each of these waits for the dialog before
        // its request goes out.
        for ((action, path) in listOf(R.string.meeting_action_switch_main to "switchMain",
                R.string.meeting_action_down_con_mike to "disconnect", R.string.meeting_action_ban_it to "banPost")) {
            tapAction("b", action)
            assertFalse(requested("meeting/attendee/$path"))
            dialog(activity, MeetingDialogFragment.TAG).click()
            assertEquals("b", request("meeting/attendee/$path").getString("userId"))
        }
    }

    @Test
    fun sheetKeepsItsAttendeeWhenTheScreenIsRecreated() {
        showList()
        openSheet("c")
        // recreate rebuilds the activity, and the sheet must come back showing Carol without being
        // opened again.
        activity = controller.recreate().get()
        val restored = { activity.supportFragmentManager.fragments.filterIsInstance<SingleAttendeeActionDialogFragment>().firstOrNull()?.view }
        awaitMain("restored sheet") { restored() != null }
        assertEquals("Carol", restored()!!.findViewById<TextView>(R.id.meeting_dialog_action_attendee_name).text)
    }

    @Test
    fun viewerWhoIsNotHostSeesTheHostByNameAndNoActions() {
        Me.get().userId = "u-karl"
        showList(meeting(host = "u-lena").apply { setHost("u-lena", "Lena Ortiz") },
            "[${user("u-omar", "Omar Haddad", conMike = true)}]",
            "[${user("u-omar", "Omar Haddad")},${user("u-karl", "Karl Berg")}]", 3)
        // Lena leads the list under the name given to setHost, though she is in neither reply; the
        // count of 3 is her row plus Omar and Karl.
        assertEquals(listOf("Lena Ortiz", "Omar Haddad", "Karl Berg"), (0..2).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.meeting_item_attendee_name).text.toString() })
        val sheet = openSheet("u-omar")
        assertEquals("Omar Haddad", sheet.requireView().findViewById<TextView>(R.id.meeting_dialog_action_attendee_name).text)
        // A viewer who is not the host gets a sheet with the name but no action adapter.
        assertNull(sheet.actions().adapter)
    }
}
