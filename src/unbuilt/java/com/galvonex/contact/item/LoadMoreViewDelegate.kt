/*
 * Creates and binds RecyclerView rows for LoadMoreItem. createViewHolder inflates the load-more
 * layout into a ViewHolder that keeps its binding, and bind fills in the label and click handler.
 * The click callback can be passed to the constructor or set later.
 */
package com.galvonex.contact.item

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvonex.biz.contact.databinding.ItemStructLoadMoreBinding

class LoadMoreViewDelegate(
    private var clickListener: ((LoadMoreItem) -> Unit)? = null
) : ItemDelegate() {

    override fun bind(holder: RecyclerView.ViewHolder, data: Any) {
        // These casts throw ClassCastException if the adapter sends any other holder or item type
        // to this delegate.
        bindItem(holder as ViewHolder, data as LoadMoreItem)
    }

    override fun createViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        return createItemViewHolder(inflater, parent)
    }

    @Suppress("unused")
    fun setClickListener(listener: (LoadMoreItem) -> Unit) {
        clickListener = listener
    }

    protected fun createItemViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val binding = ItemStructLoadMoreBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    protected fun bindItem(holder: ViewHolder, item: LoadMoreItem) {
        // The lambda reads clickListener when the click happens, so a listener set after binding
        // still applies.
        holder.itemView.setOnClickListener {
            clickListener?.invoke(item)
        }
        val binding = holder.binding
        binding.tvLoadMore.text = item.getLoadMoreText()
    }

    class ViewHolder(
        @Suppress("MemberVisibilityCanBePrivate")
        val binding: ItemStructLoadMoreBinding
    ) : RecyclerView.ViewHolder(binding.root)
}
