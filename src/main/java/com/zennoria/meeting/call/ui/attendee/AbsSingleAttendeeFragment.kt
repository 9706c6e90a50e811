/*
 * Base for the attendee list fragments. Subclasses supply the adapter and the load-more action,
 * and may turn paging on. onViewCreated finds the mute-all view, attaches the adapter and, only
 * with paging on, adds the end-of-list listener.
 */
package com.zennoria.meeting.call.ui.attendee

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.attendee.action.AttendeeActionFactory

/**
 * An attendee list with its "mute all" control, shown on a meeting screen whose attendee actions
 * it uses. With paging on, reaching the end of the list asks for more.
 */
abstract class AbsSingleAttendeeFragment : Fragment() {

    /**
     * Lazy, so the fragment's own AttendeeViewModel is created on first use. That use must come
     * after the fragment is attached, or requireActivity throws.
     */
    protected val viewModel by lazy {
        ViewModelProvider(this).get(AttendeeViewModel::class.java).apply {
            // Precondition: AttendeeActionFactory must return actions for this activity, otherwise
            // the first use of viewModel throws a NullPointerException.
            actions = AttendeeActionFactory.get(requireActivity())!!
        }
    }

    /**
     * Set in onViewCreated. Reading it earlier throws.
     */
    protected lateinit var muteAllView: TextView

    abstract fun createAdapter(): MultiItemTypeAdapter<MeetingUserStatusModel?>

    abstract fun onLoadMore()

    open fun isPagingEnabled() = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.meeting_frg_attendee, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        muteAllView = view.findViewById(R.id.meeting_frg_attendee_mute_all)
        val list = view.findViewById<RecyclerView>(R.id.meeting_frg_attendee_rv)
        list.adapter = createAdapter()
        if (isPagingEnabled()) {
            list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Called on every scroll event while the list cannot scroll further down. This
                    // fragment keeps no loading flag, so onLoadMore may run several times in a
                    // row.
                    if (!recyclerView.canScrollVertically(1)) onLoadMore()
                }
            })
        }
    }
}
