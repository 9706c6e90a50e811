package com.zennoria.meeting.call.ui.social

import android.app.Activity

/**
 * The meeting's link to its group chat.
 */
interface SocialViewModelAdapter {

    interface Provider {
        fun getSocialViewModelAdapter2(): SocialViewModelAdapter
    }

    /**
     * Tries again to link the meeting to its group, and tells how it went.
     */
    fun handleAutoRelateError(activity: Activity)
}
