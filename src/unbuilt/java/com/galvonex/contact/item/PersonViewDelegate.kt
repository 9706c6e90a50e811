/*
 * Creates and binds RecyclerView rows for PersonItem. Each bind fills the contact info view with
 * the name, job title, avatar with work status and manager tag, and sets divider and checkbox
 * visibility. Text that matches the current keyword is shown in a highlight colour. Both row taps
 * and checkbox taps go to the one ClickListener, which is left to toggle the selection and refresh
 * the row.
 */
package com.galvonex.contact.item

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvenix.android.image.ImageUrlUtils
import com.galvonex.biz.contact.R
import com.galvonex.biz.contact.databinding.ItemStructPersonBinding

class PersonViewDelegate(
    private var listener: ClickListener? = null
) : ItemDelegate() {

    /**
     * Read on every bind, so a new keyword changes only rows bound afterwards; visible rows need
     * rebinding to update their highlight.
     */
    private var keyword: String = ""

    override fun bind(holder: RecyclerView.ViewHolder, data: Any) {
        bindItem(holder as ViewHolder, data as PersonItem)
    }

    override fun createViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        return createItemViewHolder(inflater, parent)
    }

    fun getKeyword(): String {
        return keyword
    }

    fun setKeyword(keyword: String) {
        this.keyword = keyword
    }

    protected fun createItemViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val binding = ItemStructPersonBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    protected fun bindItem(holder: ViewHolder, item: PersonItem) {
        val context = holder.itemView.context
        holder.itemView.setOnClickListener {
            listener?.onItemAction(holder, item)
        }
        val binding = holder.binding
        val infoHolder = binding.contactInfoView.contactInfoHolder
        val person = item.value
        // INVISIBLE hides the position text but keeps its space in the layout.
        infoHolder.setPositionVisibility(View.INVISIBLE)
        // 高亮显示与关键字匹配的部分
        if (person.name.indexOf(getKeyword()) >= 0) {
            val name = SpannableString(person.name)
            val fcStyle = ForegroundColorSpan(
                context.resources.getColor(R.color.fc32)
            )
            name.setSpan(
                fcStyle,
                person.name.indexOf(getKeyword()),
                person.name.indexOf(getKeyword()) + getKeyword().length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            infoHolder.setHighlightedName(name)
        } else {
            infoHolder.setName(person.name)
        }
        val headUrl =
            ImageUrlUtils.getThumbnailUrl(person.photoUrl, 180)
        // The manager tag shows only when manager is exactly 1.
        infoHolder.setManagerTagVisible(person.manager == 1)
        // An empty or null job title uses GONE so the row collapses, and the same first-match
        // highlight as the name is applied.
        if (!TextUtils.isEmpty(person.jobTitle)) {
            infoHolder.setJobTitleVisibility(View.VISIBLE)
            if (person.jobTitle.indexOf(getKeyword()) >= 0) {
                val name = SpannableString(person.jobTitle)
                val fcStyle = ForegroundColorSpan(
                    context.resources.getColor(R.color.fc32)
                )
                name.setSpan(
                    fcStyle,
                    person.jobTitle.indexOf(getKeyword()),
                    person.jobTitle.indexOf(getKeyword()) + getKeyword().length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                infoHolder.setHighlightedJobTitle(name)
            } else {
                infoHolder.setJobTitle(person.jobTitle)
            }
        } else {
            infoHolder.setJobTitleVisibility(View.GONE)
        }
        infoHolder.setAvatarWithWorkStatus(headUrl, person.workStatus)
        binding.contactInfoView.contactInfoHolder.setCheckVisibility(View.VISIBLE)
        // Divider and checkbox are set in both branches on every bind, because recycled holders
        // keep the state of earlier rows.
        if (item.isShowDivider()) {
            binding.divider.visibility = View.VISIBLE
        } else {
            binding.divider.visibility = View.GONE
        }
        // Unselectable rows hide the checkbox completely, while selectable rows show the check or
        // uncheck image to match isChecked.
        if (item.isSelectable()) {
            infoHolder.setCheckVisibility(View.VISIBLE)
            if (item.isChecked) {
                infoHolder.setCheckImageResource(R.drawable.common_select_check)
            } else {
                infoHolder.setCheckImageResource(R.drawable.common_select_uncheck)
            }
        } else {
            infoHolder.setCheckVisibility(View.GONE)
        }
        // The checkbox sends the same holder and item as a row tap, so the listener cannot tell
        // the two apart.
        infoHolder.setOnCheckClickListener {
            listener?.onItemAction(holder, item)
        }
    }

    @Suppress("unused")
    fun setListener(listener: ClickListener) {
        this.listener = listener
    }

    class ViewHolder(
        @Suppress("MemberVisibilityCanBePrivate")
        val binding: ItemStructPersonBinding
    ) : RecyclerView.ViewHolder(binding.root)

    /**
     * Callers implement this to react to taps on a person row or its checkbox.
     */
    interface ClickListener {
        fun onItemAction(holder: RecyclerView.ViewHolder, item: PersonItem)
    }
}
