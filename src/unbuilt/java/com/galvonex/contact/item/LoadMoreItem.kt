/*
 * A tree node for a further page of results, labelled by default from a string resource; isLoading
 * is a plain flag for callers to set.
 */
package com.galvonex.contact.item

import com.melvenix.android.util.ResourceUtils
import com.galvonex.biz.contact.R

class LoadMoreItem(
    val page: Int = 1,
    private val loadMoreText: String = ResourceUtils.getString(R.string.contact_list_load_more),
    parent: TreeItem<*>? = null
) : TreeItem<String>(loadMoreText, parent = parent) {

    var isLoading: Boolean = false

    fun getLoadMoreText(): String {
        return loadMoreText
    }

    /**
     * As a child, this item stops TreeItem from auto-checking its parent.
     */
    override fun getId(): String {
        return ""
    }
}
