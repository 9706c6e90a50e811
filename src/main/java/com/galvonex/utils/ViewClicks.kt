package com.galvonex.utils

import android.view.View

/**
 * A click listener that ignores repeated clicks, as ClickUtils does.
 */
fun View.onClick(block: () -> Unit) = ClickUtils.setOnClickListener(this) { block() }
