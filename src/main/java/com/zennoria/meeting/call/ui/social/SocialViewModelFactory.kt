package com.zennoria.meeting.call.ui.social

import androidx.lifecycle.LifecycleOwner
import com.zennoria.meeting.call.ui.OwnerMap

/**
 * The social adapter of each meeting screen, kept while the screen lives.
 */
object SocialViewModelFactory {

    private val adapters = OwnerMap<SocialViewModelAdapter>()

    fun register(owner: LifecycleOwner, adapter: SocialViewModelAdapter) {
        adapters[owner] = adapter
    }
}
