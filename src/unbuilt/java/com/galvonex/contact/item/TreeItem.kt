/*
 * Links items into a tree through a fixed parent and a replaceable child list, and spreads check
 * state through it. select checks the node and every descendant, then climbs the ancestors,
 * checking each one whose children now all count as checked. deselect unchecks the node and all
 * its ancestors, then all its descendants.
 */
package com.galvonex.contact.item

abstract class TreeItem<T>(
    value: T,
    private val parent: TreeItem<*>?
) : SelectableItem<T>(value) {
    private var children: List<TreeItem<*>>? = null

    abstract fun getId(): String

    fun getParent(): TreeItem<*>? {
        return parent
    }

    fun getChildren(): List<TreeItem<*>>? {
        return children
    }

    fun setChildren(children: List<TreeItem<*>>?) {
        this.children = children
    }

    /**
     * 选中操作（联动选择：子节点全部选中；若同级节点全部选中，父节点会自动选中）
     */
    fun select() {
        selectChildren()
        selectParentIfAllChecked()
    }

    /**
     * 取消选中操作
     */
    fun deselect() {
        deselectParents()
        deselectChildren()
    }

    private fun selectChildren() {
        isChecked = true
        getChildren()?.forEach {
            it.select()
        }
    }

    private fun selectParentIfAllChecked() {
        val parentItem = getParent() ?: return
        // An ancestor that is already checked ends the climb, since the levels above it were
        // already evaluated.
        if (parentItem.isChecked) {
            return
        }
        val list = parentItem.getChildren()
        // A null child list counts as all checked, and any LoadMoreItem child blocks it. For
        // example, children [ExpandableTitleItem, checked JobTitleItem] check the parent, but
        // adding an unchecked sibling does not.
        val isAllChecked = list == null ||
                list.all { it !is LoadMoreItem && (it is ExpandableTitleItem || it.isChecked) }
        if (isAllChecked) {
            parentItem.isChecked = true
            parentItem.selectParentIfAllChecked()
        }
    }

    private fun deselectParents() {
        isChecked = false
        getParent()?.deselectParents()
    }

    private fun deselectChildren() {
        isChecked = false
        getChildren()?.forEach {
            it.deselectChildren()
        }
    }
}
