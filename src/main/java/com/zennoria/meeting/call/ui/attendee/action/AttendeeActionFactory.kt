package com.zennoria.meeting.call.ui.attendee.action

import androidx.lifecycle.LifecycleOwner
import com.zennoria.meeting.call.ui.OwnerMap

/**
 * The attendee-action adapter of each meeting screen, kept while the screen lives, for the
 * attendee lists shown on it.
 */
object AttendeeActionFactory {

    private val adapters = OwnerMap<AttendeeActionViewModelAdapter>()

    fun register(owner: LifecycleOwner, adapter: AttendeeActionViewModelAdapter) {
        adapters[owner] = adapter
    }

    fun get(owner: LifecycleOwner): AttendeeActionViewModelAdapter? = adapters[owner]
}
