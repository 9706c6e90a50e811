/*
 * Exercises two building blocks of the meeting module without a meeting screen: a thread-aware
 * live data type and the request client's callbacks. The live data tests show that values set on a
 * worker thread reach observers on the main thread in order. They also show that subscribe sees
 * only later values, including null, while an EntityObserver gets the current value and skips
 * nulls. The request test uses the base class's recording server to check a success callback and a
 * failure toast.
 */
package com.zennoria.meeting.call

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.meeting.common.request.CommonResponseCallback
import com.zennoria.meeting.call.request.MeetingRequestCallback
import com.zennoria.meeting.call.request.MeetingRequestClient
import com.galvonex.testing.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MeetingRulesTest : MeetingTestBase() {

    @Test
    fun valuesSetOnAWorkerReachObserversOnMainInOrder() {
        val owner = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val live = ThreadMutableLiveData<Int>()
        val seen = mutableListOf<Int>()
        var onMain = true
        // onMain stays true only if every delivery ran on the main looper.
        live.observe(owner) { seen += it; onMain = onMain && Looper.myLooper() == Looper.getMainLooper() }
        // join makes sure all 50 sets have happened before polling starts. The equality check then
        // shows that no value was dropped or merged.
        Thread { (1..50).forEach { live.value = it } }.apply { start(); join() }
        awaitMain("50 values") { seen.size == 50 }
        assertEquals((1..50).toList(), seen)
        assertTrue(onMain)
    }

    @Test
    fun eventObserversSeeOnlyNewValuesOnceAndEntityObserversNoNulls() {
        val owner = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val live = ThreadMutableLiveData<String>()
        // This value is set before any observer attaches, which separates subscribers (they should
        // not see it) from entity observers (they should).
        live.value = "old"
        val events = mutableListOf<String>()
        val entities = mutableListOf<String>()
        live.subscribe(owner) { events += it }
        live.observe(owner, object : ThreadMutableLiveData.EntityObserver<String>() {
            override fun onEntityChanged(value: String) {
                entities += value
            }
        })
        live.value = null
        live.value = "new"
        // The lists are checked without running the looper, so this test expects sets made on the
        // main thread to reach observers at once.
        assertEquals(listOf(null, "new"), events)
        assertEquals(listOf("old", "new"), entities)
    }

    @Test
    fun requestCallbacksReportSuccessAndShowFailures() {
        var succeeded = false
        MeetingRequestClient.transferHost("room1", "u2", object : MeetingRequestCallback() {
            override fun onRequestSuccess() {
                succeeded = true
            }
        })
        awaitMain("success") { succeeded }
        assertEquals("u2", request("meeting/transferHost").getString("userId"))

        // fail() replaces the default success reply for this path. CommonResponseCallback is
        // expected to toast the server's error text.
        fail("meeting/changeHost", 403, "Only the host can do that")
        MeetingRequestClient.changeHost("room1", "u2", CommonResponseCallback())
        awaitMain("toast") { ShadowToast.getTextOfLatestToast() == "Only the host can do that" }
    }
}
