/*
 * A single worker thread runs submissions one at a time, so each list is diffed against the one
 * submitted just before it and old needs no locking. Results reach the main looper in submit
 * order. After release, which stops the worker and drops undelivered results, submit must not be
 * called, because a shut-down executor rejects new tasks.
 */
package com.zennoria.meeting.call.ui.transfer

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.DiffUtil
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.attendee.AttendeeListEvent
import java.util.concurrent.Executors

/**
 * Diffs each submitted list against the one before on a worker thread, and hands the results to
 * the main thread in order.
 */
class TransferDiffHelper {

    class Result(
        private val diffResult: DiffUtil.DiffResult,
        private val list: List<MeetingUserStatusModel>,
        private val hasMore: Boolean
    ) {
        fun diffResult() = diffResult
        fun list() = list
        fun hasMore() = hasMore
    }

    private val worker = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())
    private var listener: ((Result) -> Unit)? = null

    /**
     * The last submitted list; touched on the worker only.
     */
    private var old: List<MeetingUserStatusModel> = emptyList()

    fun setOnDiffResultListener(listener: (Result) -> Unit) {
        this.listener = listener
    }

    fun submit(event: AttendeeListEvent) {
        worker.execute {
            val before = old
            val after = event.list()
            val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize() = before.size
                override fun getNewListSize() = after.size
                // Rows match when the models are equal but count as unchanged only when they are
                // the same instance, so an equal but new object is redrawn. For old [A, B] and new
                // [B, C] with B the same object, the diff removes A, keeps B and inserts C.
                override fun areItemsTheSame(oldPosition: Int, newPosition: Int) = before[oldPosition] == after[newPosition]
                override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = before[oldPosition] === after[newPosition]
            })
            old = after
            main.post { listener?.invoke(Result(diff, after, event.hasMore)) }
        }
    }

    fun release() {
        worker.shutdownNow()
        main.removeCallbacksAndMessages(null)
        listener = null
    }
}
