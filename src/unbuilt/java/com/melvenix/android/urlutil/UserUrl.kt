/*
 * Adds string helpers for building a default URL and for checking a string against the current
 * user.
 */
package com.melvenix.android.urlutil

import com.melvenix.android.util.UrlUtils
import com.dornemex.eas.eclite.model.Me

fun String.toDefaultUrl(): String = UrlUtils.createDefaultUrl(this)

/**
 * Null or empty input returns false without consulting Me.
 */
fun String?.isCurrentMe(): Boolean = if (!this.isNullOrEmpty()) {
    Me.get().isCurrentMe(this)
} else false
