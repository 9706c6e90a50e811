/*
 * Holds activity-scoped observable flags for whether the contacts and application tabs are
 * visible. A delegate writes them, and other code in the same activity reads them through the
 * shared instance that get returns.
 */
package com.melvenix.android.ui.homemain

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import com.galvonex.livedata.ThreadMutableLiveData

class HomeFragmentDelegateViewModel(application: Application) : AndroidViewModel(application) {

    private val contactsTabVisible: ThreadMutableLiveData<Boolean> = ThreadMutableLiveData<Boolean>()
    private val applicationTabVisible: ThreadMutableLiveData<Boolean> = ThreadMutableLiveData<Boolean>()

    /**
     * Reads as false until a value has been set.
     */
    val isContactsTabVisible: Boolean
        get() = contactsTabVisible.value ?: false

    fun getContactsTabVisible(): ThreadMutableLiveData<Boolean> {
        return contactsTabVisible
    }

    fun getApplicationTabVisible(): ThreadMutableLiveData<Boolean> {
        return applicationTabVisible
    }

    companion object {
        /**
         * Scoped to the activity, so every caller passing the same activity gets one shared
         * instance.
         */
        fun get(fragmentActivity: FragmentActivity): HomeFragmentDelegateViewModel {
            return ViewModelProvider(fragmentActivity).get(HomeFragmentDelegateViewModel::class.java)
        }
    }
}
