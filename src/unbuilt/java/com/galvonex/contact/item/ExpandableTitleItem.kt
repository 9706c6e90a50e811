/*
 * A tree node holding a title and optional content text, with an expanded flag set at construction
 * or through setExpand; tree selection counts it as checked whenever a sibling is selected.
 */
package com.galvonex.contact.item

class ExpandableTitleItem(
    val title: String,
    val content: String = "",
    expanded: Boolean = false,
    parent: TreeItem<*>? = null
) : TreeItem<String>(title, parent = parent) {

    private var expanded: Boolean = false

    init {
        this.expanded = expanded
    }

    @Suppress("unused")
    fun setExpand(expanded: Boolean) {
        this.expanded = expanded
    }

    fun isExpanded(): Boolean {
        return expanded
    }

    override fun getId(): String {
        return ""
    }
}
