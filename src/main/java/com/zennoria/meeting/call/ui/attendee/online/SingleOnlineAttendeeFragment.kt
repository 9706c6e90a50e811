/*
 * Shows the paged online attendee list. Attendee events from the view model go through an
 * AttendeeDiffDispatcher, whose callback pushes the apply, con-mike and online groups into
 * OnlineAttendeeAdapter and refreshes it. A row click opens an action dialog, and the two row
 * buttons invite the user to connect or mute them through viewModel.actions.
 */
package com.zennoria.meeting.call.ui.attendee.online

import android.os.Bundle
import android.view.View
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.utils.onClick
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.attendee.AbsSingleAttendeeFragment
import com.zennoria.meeting.call.ui.attendee.AttendeeListEvent
import com.zennoria.meeting.call.ui.attendee.action.SingleAttendeeActionDialogFragment

class SingleOnlineAttendeeFragment : AbsSingleAttendeeFragment() {

    companion object {

        private val TAG = SingleOnlineAttendeeFragment::class.java.simpleName
        fun createInstance() = SingleOnlineAttendeeFragment()

    }

    /**
     * Built on first use and released in onDestroyView. Because it is lazy, release there creates
     * it if no event ever arrived.
     */
    private val diffHelper by lazy {
        AttendeeDiffDispatcher().apply {
            setCallback {
                onlineAdapter.update(it.applyList, it.conMikeList, it.onlineList)
                onlineAdapter.refresh()
            }
        }
    }

    /**
     * activity!! throws if the adapter is first touched while the fragment is detached. The
     * dialog's show likewise needs fragmentManager.
     */
    private val onlineAdapter by lazy {
        OnlineAttendeeAdapter(activity!!, ArrayList()).apply {
            setItemActionListener(object : OnlineAttendeeAdapter.ItemActionListener {
                override fun onItemClick(position: Int, meetingUserStatusModel: MeetingUserStatusModel) {
                    SingleAttendeeActionDialogFragment.newInstance(meetingUserStatusModel)
                            .show(fragmentManager!!, "AttendeeActionDialogFragment")
                }

                override fun onPrimaryAction(position: Int, meetingUserStatusModel: MeetingUserStatusModel) {
                    viewModel.actions.inviteCon(meetingUserStatusModel)
                }

                override fun onSecondaryAction(position: Int, meetingUserStatusModel: MeetingUserStatusModel) {
                    // 禁言
                    viewModel.actions.mute(meetingUserStatusModel)
                }

            })
        }
    }

    override fun createAdapter(): MultiItemTypeAdapter<MeetingUserStatusModel?> {
        @Suppress("UNCHECKED_CAST")
        return onlineAdapter as MultiItemTypeAdapter<MeetingUserStatusModel?>
    }

    /**
     * Paging is always enabled, so reaching the end of the list asks the view model for the next
     * page.
     */
    override fun onLoadMore() {
        viewModel.loadNextPage()
    }

    override fun isPagingEnabled(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        muteAllView.setText(R.string.meeting_mute_all)
        muteAllView.onClick {

            viewModel.toggleMuteAll()
        }

        viewModel.attendeeListLiveData.subscribe(this, ThreadMutableLiveData.Subscriber<AttendeeListEvent> {

            diffHelper.dispatch(it)
        })

        // The emitted flag is unused: the adapter redraws its own mute state.
        viewModel.muteAllLiveData.subscribe(this, ThreadMutableLiveData.Subscriber<Boolean> { muteAll ->
            // 全体禁言状态
           onlineAdapter.refreshMuteAll()
        })
        // Both subscriptions are in place before the first page is requested, so its result
        // reaches diffHelper and the adapter.
        viewModel.loadFirstPage()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        diffHelper.release()
    }

}
