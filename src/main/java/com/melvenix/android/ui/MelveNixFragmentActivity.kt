package com.melvenix.android.ui

import androidx.fragment.app.FragmentActivity

/**
 * The base of the program's screens.
 */
open class MelveNixFragmentActivity : FragmentActivity()
