/*
 * Robolectric tests of TransferHostActivity opened from a joined MeetingActivity. open sets Host
 * me and Bob on the mike plus an online list, then joins. It calls start and builds the activity
 * from the intent that start left behind. The tests check which candidates appear, the confirm
 * button's colour, paging at the end of the list, and the requests and finishing that follow
 * confirming a candidate.
 */
package com.zennoria.meeting.call.ui.transfer

import android.os.Looper
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galvonex.ui.dialog.MeetingDialogFragment
import com.zennoria.meeting.call.MeetingTestBase
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.helper.MeetingHelper
import com.zennoria.meeting.call.ui.MeetingActivity
import com.galvonex.testing.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TransferHostTest : MeetingTestBase() {

    private lateinit var meetingActivity: MeetingActivity
    private lateinit var activity: TransferHostActivity
    private lateinit var list: RecyclerView

    private fun open(isQuit: Boolean, online: String) {
        reply("meeting/conMikeList", "[${user("me", "Host", conMike = true)},${user("b", "Bob", conMike = true)}]")
        reply("meeting/onlineList", online)
        meetingActivity = joined()
        TransferHostActivity.start(meetingActivity, isQuit)
        // Building from nextStartedActivity gives the new activity the extras that start set.
        activity = Robolectric.buildActivity(TransferHostActivity::class.java, shadowOf(meetingActivity).nextStartedActivity)
            .setup().get()
        list = activity.findViewById(R.id.meeting_dialog_transfer_rv)
        // Takes the first-page request here, so a later check sees the paging request on its own.
        request("meeting/onlineList")
    }

    private fun rows() = (list.adapter as TransferHostAdapter).dataList().map { it.userId }

    private fun row(userId: String): RecyclerView.ViewHolder {
        // Waits until the row is bound, since the list fills only after the page loads.
        awaitMain("row $userId") { list.findViewHolderForAdapterPosition(rows().indexOf(userId)) != null }
        return list.findViewHolderForAdapterPosition(rows().indexOf(userId))!!
    }

    private fun confirm(userId: String) {
        row(userId).itemView.performClick()
        activity.findViewById<TextView>(R.id.meeting_act_child_right).performClick()
        dialog(activity, MeetingDialogFragment.TAG).apply {
            assertEquals("Make this attendee the host of \"Weekly sync\"?", message())
        }.click()
    }

    @Test
    fun candidatesExcludeTheHostAndTheTransferIsRecorded() {
        open(false, "[${user("me")},${user("b")},${user("c", "Carol")}]")
        // me, the host, is left out, while Bob from the mike list is in.
        awaitMain("candidates") { rows() == listOf("b", "c") }
        val ok = activity.findViewById<TextView>(R.id.meeting_act_child_right)
        // With no candidate chosen, the button shows fcu5 and a click opens no dialog.
        assertEquals(ContextCompat.getColor(activity, R.color.fcu5), ok.currentTextColor)
        ok.performClick()
        assertNull(activity.supportFragmentManager.findFragmentByTag(MeetingDialogFragment.TAG))
        // past the click guard's half second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        row("c").itemView.performClick()
        // Choosing a row switches the button to fcu6.
        assertEquals(ContextCompat.getColor(activity, R.color.fcu6), ok.currentTextColor)
        confirm("c")
        assertEquals("c", request("meeting/transferHost").getString("userId"))
        awaitMain("new host") { MeetingHelper.getInstance().hostUserId == "c" }
        // Handing over without quitting leaves the meeting screen open.
        assertFalse(meetingActivity.isFinishing)
    }

    @Test
    fun moreCandidatesLoadAtTheEndOfTheList() {
        val page = (1..30).joinToString(",") { user("o$it", joinTime = 100L + it) }
        open(false, "[$page]")
        // Thirty others plus Bob make 31 rows.
        awaitMain("first page") { rows().size == 31 }
        reply("meeting/onlineList", "[${user("z")}]")
        list.scrollToPosition(30)
        val next = request("meeting/onlineList")
        // The paging request names the last row, o30, and its join time, 100 + 30 = 130.
        assertEquals("o30", next.getString("lastId"))
        assertEquals(130L, next.getLong("lastJoinTime"))
        awaitMain("next page") { rows().last() == "z" }
    }

    @Test
    fun quittingHandsTheRoleOverAndLeaves() {
        open(true, "[${user("c", "Carol")}]")
        // Bob comes from the mike list, although the online reply holds only Carol.
        awaitMain("candidates") { rows() == listOf("b", "c") }
        confirm("b")
        // When quitting, the hand-over goes to changeHost rather than transferHost. Then leave is
        // sent for room1, the meeting model is cleared and both screens finish.
        assertEquals("b", request("meeting/changeHost").getString("userId"))
        assertEquals("room1", request("meeting/leave").getString("roomId"))
        assertNull(MeetingHelper.getInstance().meetingCtoModel)
        assertTrue(activity.isFinishing)
        assertTrue(meetingActivity.isFinishing)
    }
}
