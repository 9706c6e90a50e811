/*
 * Wraps a JobTitleEntity as a tree node whose id is the entity's jobId, with a checkable flag
 * fixed at construction.
 */
package com.galvonex.contact.item

import com.galvonex.contact.jobtitle.entity.JobTitleEntity

class JobTitleItem(
    value: JobTitleEntity,
    private val checkable: Boolean = true,
    parent: TreeItem<*>? = null
) : TreeItem<JobTitleEntity>(value, parent) {

    fun isCheckable(): Boolean {
        return checkable
    }

    override fun getId(): String {
        return value.jobId
    }
}
