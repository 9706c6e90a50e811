package com.zennoria.meeting.call.ui.attendee.action

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * The attendee-action adapter of each meeting screen, kept while the screen lives, for the
 * attendee lists shown on it.
 */
object AttendeeActionFactory {

    private val adapters = HashMap<LifecycleOwner, AttendeeActionViewModelAdapter>()

    fun register(owner: LifecycleOwner, adapter: AttendeeActionViewModelAdapter) {
        adapters[owner] = adapter
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) adapters.remove(owner)
        })
    }

    fun get(owner: LifecycleOwner): AttendeeActionViewModelAdapter? = adapters[owner]
}
