/*
 * Shows a selectable list of meeting users and sends a host transfer for the chosen one. The view
 * model's pageLiveData feeds TransferDiffHelper, whose results go through AttendeeDiffDispatcher
 * into TransferHostAdapter, and load-more requests call viewModel.loadMore. The OK button is
 * enabled only while the adapter reports a selection. A confirm dialog then picks the request by
 * the IS_QUIT extra passed through start.
 */
package com.zennoria.meeting.call.ui.transfer

import android.app.Activity
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melvenix.android.util.ResourceUtils as ResourceStringUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import com.galvonex.common.util.AppContext as AppContextHolder
import com.galvonex.ui.dialog.MeetingDialogFragment
import com.galvonex.utils.ClickUtils
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.ui.adapter.AttendeeDiffDispatcher
import com.zennoria.meeting.call.ui.child.ChildMeetingActivity

class TransferHostActivity : ChildMeetingActivity<TransferHostViewModel>() {

    private val loadMoreAssist by lazy {
        AttendeeDiffDispatcher(
            findViewById(R.id.meeting_dialog_transfer_twink), transferHostAdapter
        )
    }

    /**
     * Each diff result is applied with its list and hasMore flag, and then finishLoad is called on
     * the dispatcher.
     */
    private val transferDiffResultHelper by lazy {
        TransferDiffHelper().apply {
            setOnDiffResultListener {
                loadMoreAssist.applyDiff(it.diffResult(), it.list(), it.hasMore())
                loadMoreAssist.finishLoad()
            }
        }
    }

    private val transferHostAdapter by lazy { TransferHostAdapter(this, ArrayList()) }
    /**
     * Read once from the launching intent; it is false when the extra is absent.
     */
    private val isQuit by lazy { intent.getBooleanExtra("IS_QUIT", false) }


    override fun setupViews() {
        val listRv = findViewById<RecyclerView>(R.id.meeting_dialog_transfer_rv)

        // The OK button starts grey (fcu5) and not clickable until a row is selected.
        setContentHeight(0)
        setRightAsButton(R.string.btn_dialog_ok)
        rightButton.setTextColor(ContextCompat.getColor(AppContextHolder.getContext(), R.color.fcu5))
        rightButton.isClickable = false

        // Colour and clickability change together: fcu6 and clickable with a selection, fcu5 and
        // not clickable without one.
        transferHostAdapter.setOnSelectChangedListener {
            rightButton.setTextColor(
                ContextCompat.getColor(AppContextHolder.getContext(), if (it) R.color.fcu6 else R.color.fcu5)
            )
            rightButton.isClickable = it
        }

        listRv.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(this)
                .marginResId(R.dimen.meeting_dp_54, R.dimen.meeting_dp_0)
                .colorResId(R.color.fcu3)
                .sizeResId(R.dimen.meeting_dp_divider)
                .build()
        )

        listRv.adapter = transferHostAdapter
        // Page events go to the diff helper rather than straight to the adapter.
        viewModel.pageLiveData.bindObserver(this) {
            transferDiffResultHelper.submit(it)
        }

        ClickUtils.setOnClickListener(rightButton) {
            val itemPosition = transferHostAdapter.selectedPosition()
            // -1 means no row is selected, so the click does nothing.
            if (itemPosition == -1) {
                return@setOnClickListener
            }
            val item = transferHostAdapter.dataList()[itemPosition]
            MeetingDialogFragment.Builder()
                .setTitle(ResourceStringUtils.getString(R.string.meeting_dialog_transfer_title))
                .setTip(
                    ResourceStringUtils.formatString(
                        R.string.meeting_dialog_transfer_msg,
                        viewModel.meetingCtoModel().meetingName
                    )
                )
                .setOnRightClickListener {
                    // With IS_QUIT set, changeHost is used and the user then leaves the meeting;
                    // otherwise the host is updated with the chosen user's id and name.
                    if (isQuit) {
                        viewModel.transferHostById(item.userId)
                    } else {
                        viewModel.transferHost(item.userId, item.personName)
                    }
                }
                .create()
                .show(supportFragmentManager, MeetingDialogFragment.TAG)
        }

        loadMoreAssist.setOnLoadMoreListener {
            viewModel.loadMore()
        }

        // Called last, once the observer, the click listener and the load-more listener are
        // attached.
        viewModel.loadInitialData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the lazily built diff helper; accessing it here creates it if it was never
        // used.
        transferDiffResultHelper.release()
    }

    override fun getLayoutId(): Int {
        return R.layout.meeting_dialog_vs_transfer_host
    }

    override fun getTitleResId(): Int {
        return R.string.meeting_transfer_host_title
    }

    override fun getContentBgResId(): Int = R.color.meeting_dialog_content_bg

    override fun getViewModelClass(): Class<TransferHostViewModel> =
        TransferHostViewModel::class.java

    companion object {

        /**
         * Passes isQuit as the IS_QUIT extra that the activity reads.
         */
        fun start(activity: Activity, isQuit: Boolean) {
            val intent = Intent(activity, TransferHostActivity::class.java)
            intent.putExtra("IS_QUIT", isQuit)

            activity.startActivity(intent)
        }
    }
}
