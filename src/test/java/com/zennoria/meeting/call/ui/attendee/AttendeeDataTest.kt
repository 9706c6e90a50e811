/*
 * Feeds user lists straight into OnlineAttendeeData and TransferDataHelper, with no screen
 * involved. The listener puts every AttendeeListEvent it gets into a blocking queue. Each step
 * calls one data method, then takes the next event to check row order and fields, and each test
 * calls release when done.
 */
package com.zennoria.meeting.call.ui.attendee

import com.dornemex.eas.eclite.model.PersonDetail
import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.attendee.online.OnlineAttendeeData
import com.zennoria.meeting.call.ui.transfer.TransferDataHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class AttendeeDataTest {

    private val meeting = MeetingCtoModel("room1", "M", MeetingCtoModel.TYPE_NORMAL, true, "h", false, false)
    private val events = LinkedBlockingQueue<AttendeeListEvent>()
    private val listener = object : AttendeeDataSource.AttendeeDataListener {
        override fun onDataChanged(attendeeListEvent: AttendeeListEvent) = events.put(attendeeListEvent)
        override fun onPageDataChanged(attendeePageData: AttendeeListEvent) = events.put(attendeePageData)
    }

    private fun u(id: String, name: String = id) = MeetingUserStatusModel.generate(id, PersonDetail(name, null, null))
    private fun users(vararg ids: String) = ids.map { u(it) }.toMutableList()
    /**
     * Waits up to five seconds, and the !! fails the test when no event arrives.
     */
    private fun next() = events.poll(5, TimeUnit.SECONDS)!!
    private fun AttendeeListEvent.ids() = list().map { it.userId }

    @Test
    fun onlineDataOrdersOnceAndAppliesUpdates() {
        val data = OnlineAttendeeData(meeting, 3).apply { setListener(listener) }
        // The expected order puts the last argument's user h first, then a from the first list, b
        // from the second, then the rest of the online list.
        data.updateAll(users("a"), users("b"), users("h", "b", "c", "a"), u("h"))
        assertEquals(listOf("h", "a", "b", "c"), next().ids())
        // A second update with a new second list and the host renamed "given" still keeps the
        // first order and the name "h".
        data.updateAll(users("a"), users("h", "b"), users("h", "b", "c", "a"), u("h", "given"))
        val first = next()
        assertEquals(listOf("h", "a", "b", "c"), first.ids())
        assertEquals("h", first.list()[0].personName)

        data.refreshOnline(users("d", "b"))
        assertEquals(listOf("h", "a", "b", "c", "d"), next().ids())

        // No event is expected for the unknown "zz", so the next one carries "c", which sits at
        // index 3.
        data.updateStatus("zz", 1, 1, 1)
        data.updateStatus("c", 1, 2, 3)
        val status = next().list()[3]
        assertEquals(listOf(1, 2, 3), listOf(status.isMute, status.baleMike, status.gpsStatus))

        data.updateApplyMike("b", true)
        assertTrue(next().list()[2].isApplyMike)
        assertFalse("rows already handed out stay as they were", first.list()[2].isApplyMike)

        data.updateUser(u("d", "Dora"))
        assertEquals("Dora", next().list()[4].personName)

        data.removeUser(u("zz"))
        data.removeUser(u("a"))
        assertEquals(listOf("h", "b", "c", "d"), next().ids())
        // Removing "zz" and then "a" must give a single event, with nothing more within 200 ms.
        assertNull(events.poll(200, TimeUnit.MILLISECONDS))
        data.release()
    }

    @Test
    fun transferDataMergesWithoutTheHostAndPages() {
        val data = TransferDataHelper(meeting, 3).apply { setListener(listener) }
        // The host is left out of the page, so h, b, c gives b and c, with hasMore true and c as
        // the last id.
        data.refresh(users("h", "b"), users("h", "b", "c"), u("h"))
        val page = next()
        assertEquals(listOf("b", "c"), page.ids())
        assertTrue(page.hasMore)
        assertEquals("c", data.lastPageInfo()!!.lastId)

        data.addMoreUsers(users("b", "d"))
        val more = next()
        assertEquals(listOf("b", "c", "d"), more.ids())
        assertFalse(more.hasMore)
        data.release()
    }
}
