package com.zennoria.meeting.call.ui.social

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * The social adapter of each meeting screen, kept while the screen lives.
 */
object SocialViewModelFactory {

    private val adapters = HashMap<LifecycleOwner, SocialViewModelAdapter>()

    fun register(owner: LifecycleOwner, adapter: SocialViewModelAdapter) {
        adapters[owner] = adapter
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) adapters.remove(owner)
        })
    }
}
