package com.zennoria.meeting.call.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter
import com.zennoria.meeting.call.request.MeetingUserStatusModel

/**
 * Applies page diffs to a list's adapter and asks for the next page when the list, the first child
 * of the load-more view, is scrolled to its end while more pages follow and none is loading.
 */
class AttendeeDiffDispatcher(loadMoreView: ViewGroup, private val adapter: MultiItemTypeAdapter<MeetingUserStatusModel>) {

    private var hasMore = false
    private var loading = false
    private var onLoadMore: (() -> Unit)? = null

    init {
        (loadMoreView.getChildAt(0) as RecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (hasMore && !loading && !recyclerView.canScrollVertically(1)) {
                    loading = true
                    onLoadMore?.invoke()
                }
            }
        })
    }

    fun applyDiff(diffResult: DiffUtil.DiffResult, list: List<MeetingUserStatusModel>, hasMore: Boolean) {
        adapter.datas.clear()
        adapter.datas.addAll(list)
        diffResult.dispatchUpdatesTo(adapter)
        this.hasMore = hasMore
    }

    fun finishLoad() {
        loading = false
    }

    fun setOnLoadMoreListener(listener: () -> Unit) {
        onLoadMore = listener
    }
}
