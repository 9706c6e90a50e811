/*
 * Extends ValueItem with a mutable check state and two display flags, one for whether the row can
 * be selected and one for whether its divider is drawn. Both flags default to true and isChecked
 * starts false.
 */
package com.galvonex.contact.item

open class SelectableItem<T>(value: T) : ValueItem<T>(value) {

    var isChecked: Boolean = false

    // 是否可选
    private var selectable = true
    /**
     * PersonViewDelegate reads this on each bind to show or hide the row divider.
     */
    private var showDivider: Boolean = true

    fun isSelectable(): Boolean {
        return selectable
    }

    /**
     * 设置是否可选中
     * @param selectable 可选中状态
     */
    fun setSelectable(selectable: Boolean) {
        this.selectable = selectable
    }

    fun isShowDivider(): Boolean {
        return showDivider
    }

    /**
     * 是否显示item分割线
     * @param showDivider 是否显示，默认显示
     */
    fun setShowDivider(showDivider: Boolean) {
        this.showDivider = showDivider
    }

}
