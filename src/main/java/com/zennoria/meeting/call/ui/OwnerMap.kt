/*
 * Maps each lifecycle owner to one value and removes the entry on ON_DESTROY, so the map no longer
 * holds a destroyed screen. get returns null for an owner that was never set or is already
 * destroyed.
 */
package com.zennoria.meeting.call.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A value kept for each screen until the screen is destroyed.
 */
class OwnerMap<T> {

    private val values = HashMap<LifecycleOwner, T>()

    operator fun set(owner: LifecycleOwner, value: T) {
        values[owner] = value
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) values.remove(owner)
        })
    }

    operator fun get(owner: LifecycleOwner): T? = values[owner]
}
