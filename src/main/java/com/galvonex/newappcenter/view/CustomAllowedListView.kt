package com.galvonex.newappcenter.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.galvonex.appcenter.R
import com.galvonex.newappcenter.data.AppPermissionEntity

/**
 * The entries allowed to use an app, with a change control (id tv_scope_custom_change). In edit
 * mode the change control is hidden and each entry can be removed.
 */
class CustomAllowedListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val llItems: LinearLayout
    private val tvChange: TextView
    private var editMode = false

    /** The entries shown, less those removed in edit mode. */
    val entries = mutableListOf<AppPermissionEntity.Allowed>()

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.m_appcenter_view_allowed_list, this)
        llItems = findViewById(R.id.ll_allowed_items)
        tvChange = findViewById(R.id.tv_scope_custom_change)
    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        tvChange.isVisible = !editMode
        render()
    }

    /** The listener gets the change control itself, so it can tell it apart by id. */
    fun setOnChangeClickListener(listener: View.OnClickListener) {
        tvChange.setOnClickListener(listener)
    }

    fun setData(entity: AppPermissionEntity) {
        entries.clear()
        entries.addAll(entity.allowed)
        render()
    }

    private fun render() {
        llItems.removeAllViews()
        for (entry in entries) {
            val row = LayoutInflater.from(context).inflate(R.layout.m_appcenter_item_allowed, llItems, false)
            row.findViewById<TextView>(R.id.tv_allowed_name).text = entry.name
            row.findViewById<View>(R.id.tv_allowed_remove).apply {
                isVisible = editMode
                setOnClickListener {
                    entries.remove(entry)
                    render()
                }
            }
            llItems.addView(row)
        }
    }
}
