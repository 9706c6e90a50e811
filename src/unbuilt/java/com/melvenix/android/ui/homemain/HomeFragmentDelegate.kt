/*
 * Switches which fragment is shown in one container of an activity, with one fragment per tag
 * taken from a menu type. Show and preload calls both go through showFragment. It reuses a
 * fragment the fragment manager already knows, then a briefly cached one, and only then builds a
 * new one from a module or a light-app page. Shown fragments hide the tracked current fragment,
 * which is held weakly and updated after each show, while preloads add the fragment hidden and
 * leave the current one alone. A main-looper handler clears cache entries, and destroy drops its
 * pending messages.
 */
package com.melvenix.android.ui.homemain

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.melvenix.android.ui.homemain.menu.MenuType
import com.melvenix.android.ui.homemain.menu.data.TabMenuItem
import com.galvonex.logging.YzjLog
import com.galvonex.module.sdk.YzjModuleManager
import com.galvonex.ui.fragment.app.WorkBenchFragment
import java.lang.ref.WeakReference

class HomeFragmentDelegate(private val fragmentActivity: FragmentActivity, private val containerId: Int) {

    /**
     * Null before any fragment has been shown, or once the weakly held fragment has been
     * collected.
     */
    val currentFragment: Fragment?
        get() = currentFragmentInfo?.referenceFragment?.get()

    val currentFragmentTag: String?
        get() = currentFragmentInfo?.fragmentTag
    private var currentFragmentInfo: CurrentFragmentInfo? = null
    /**
     * Lazy, so the view model is looked up from the activity only on first use.
     */
    private val viewModel: HomeFragmentDelegateViewModel by lazy {
        HomeFragmentDelegateViewModel.get(fragmentActivity)
    }

    /**
     * Holds fragments just added under a tag. Commits run asynchronously, so findFragmentByTag can
     * still return null for them until the transaction executes, and this map answers repeat calls
     * in that gap.
     */
    private val fragmentMap = mutableMapOf<String, Fragment>()
    private val handler: Handler =
        Handler(Looper.getMainLooper(), Handler.Callback { msg -> handleMessage(msg) })

    fun destroy() {
        // Drops pending cache-removal messages so none runs later; entries already in the map
        // stay.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Returns true only for the removal message, so the handler treats any other what code as
     * unhandled.
     */
    private fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            WHAT_REMOVE_ELAPSED_FRAGMENT -> {
                if (msg.obj is String) {
                    YzjLog.d(TAG, "Handler : remove ${msg.obj} and fragment is ${fragmentActivity.supportFragmentManager.findFragmentByTag(msg.obj as String)}")
                    fragmentMap.remove(msg.obj as String)
                }
            }
            else -> {
                return false
            }
        }
        return true
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards results only to the current fragment; hidden fragments do not receive them.
        currentFragmentInfo?.referenceFragment?.get()?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Contacts visibility is set only when a MESSAGE item is present, and application visibility
     * only when a WORKBENCH item is. For example, [MESSAGE, CONTACTS] sets contacts to true and
     * leaves application unchanged. A duplicate MESSAGE item just writes the same value again.
     */
    fun updateTabVisibility(tabMenuItems: List<TabMenuItem>) {
        tabMenuItems.forEach { item ->
            if (item.menuType == MenuType.MESSAGE) {
                viewModel.getContactsTabVisible().updateValue(tabMenuItems.firstOrNull { it.menuType == MenuType.CONTACTS } != null)
            }
            if (item.menuType == MenuType.WORKBENCH) {
                viewModel.getApplicationTabVisible().updateValue(tabMenuItems.firstOrNull { it.menuType == MenuType.APPLICATION } != null)
            }
        }
    }

    fun showMenuFragment(menuType: MenuType): FragmentInfo {
        return showFragment(fragmentTag = menuType.staticKey, isPreLoad = false, createFragment = {
            createModuleFragment(menuType = menuType)
        })
    }


    /**
     * The position is used only when the tab becomes a light-app page.
     */
    fun showTabFragment(tabMenuItem: TabMenuItem, position: Int): FragmentInfo {
        return showFragment(fragmentTag = tabMenuItem.menuType.staticKey, isPreLoad = false, createFragment = {
            createFragmentForTab(tabMenuItem = tabMenuItem, position = position)
        })
    }

    /**
     * Adds the tab's fragment hidden without changing the current fragment, so a later
     * showTabFragment finds it by tag.
     */
    fun preloadTabFragment(tabMenuItem: TabMenuItem, position: Int): FragmentInfo {
        return showFragment(fragmentTag = tabMenuItem.menuType.staticKey, isPreLoad = true, createFragment = {
            createFragmentForTab(tabMenuItem = tabMenuItem, position = position)
        })
    }

    /**
     * isFirstAdded is true only when createFragment ran during this call; reused fragments come
     * back with false.
     */
    private fun showFragment(fragmentTag: String, isPreLoad: Boolean, createFragment: () -> Fragment): FragmentInfo {
        var result: FragmentInfo
        val fragment = fragmentActivity.supportFragmentManager.findFragmentByTag(fragmentTag)
        if (fragment == null) {
            val cachedFragment = fragmentMap[fragmentTag]
            if (cachedFragment == null) {
                YzjLog.d(TAG, "showFragment $fragmentTag: no")
                val newFragment = createFragment()
                getFragmentManager().beginTransaction().add(containerId, newFragment, fragmentTag).let {
                    // A preload commits the add with the new fragment hidden. Otherwise the
                    // previous current fragment is hidden in the same transaction, and the new one
                    // is shown and recorded as current.
                    if (isPreLoad) it.hide(newFragment).commitAllowingStateLoss() else {
                        currentFragmentInfo?.referenceFragment?.get()?.let { currentFragment ->
                            it.hide(currentFragment)
                        }
                        it.show(newFragment).commitAllowingStateLoss()
                        setCurrentFragment(fragmentTag, newFragment)
                    }
                }

                fragmentMap[fragmentTag] = newFragment

                // forget the cached fragment on the next main-loop pass
                handler.obtainMessage(WHAT_REMOVE_ELAPSED_FRAGMENT, fragmentTag).sendToTarget()

                YzjLog.d(TAG, "showFragment $fragmentTag: no then commitAllowingStateLoss")
                result = FragmentInfo(isFirstAdded = true, fragment = newFragment)
            } else {
                YzjLog.d(TAG, "showFragment $fragmentTag: in map")
                // A preload that hits the cache does nothing beyond returning the cached fragment.
                if (!isPreLoad) {
                    hideAndShowFragment(fragmentTag = fragmentTag, fragment = cachedFragment)
                }
                result = FragmentInfo(isFirstAdded = false, fragment = cachedFragment)
            }


        } else {
            YzjLog.d(TAG, "showFragment $fragmentTag: done,isPreLoad=$isPreLoad")
            result = FragmentInfo(isFirstAdded = false, fragment = fragment)
            if (!isPreLoad) {
                YzjLog.d(TAG, "showFragment $fragmentTag: done,ready hide and show fragment")
                hideAndShowFragment(fragmentTag = fragmentTag, fragment = fragment)
            }
        }

        return result
    }

    /**
     * When the current fragment is this same one, or is no longer known, only show is applied. In
     * every case the tag and fragment then become current.
     */
    private fun hideAndShowFragment(fragmentTag: String, fragment: Fragment) {
        getFragmentManager().beginTransaction().apply {
            currentFragmentInfo?.referenceFragment?.get()?.let {
                if (it != fragment) {
                    YzjLog.d(TAG, "hideAndShowFragment : hide $it show $fragment")
                    hide(it)
                    show(fragment)
                    commitAllowingStateLoss()
                } else {
                    YzjLog.d(TAG, "hideAndShowFragment : show $fragment but is")
                    show(fragment).commitAllowingStateLoss()
                }
            } ?: run {
                YzjLog.d(TAG, "hideAndShowFragment : show $fragment")
                show(fragment).commitAllowingStateLoss()
            }
        }
        setCurrentFragment(fragmentTag, fragment)
    }

    private fun setCurrentFragment(fragmentTag: String, fragment: Fragment) {
        currentFragmentInfo = CurrentFragmentInfo(fragmentTag = fragmentTag, referenceFragment = WeakReference(fragment))
    }

    /**
     * Built-in menu types get their module's foreground fragment, keyed by the type's static key.
     * The light-app types get a page for the item's appId, MODULE gets the module named by the
     * item's key, and any other type gets a WorkBenchFragment.
     */
    private fun createFragmentForTab(tabMenuItem: TabMenuItem, position: Int): Fragment =
            when (tabMenuItem.menuType) {
                MenuType.MESSAGE,
                MenuType.CONTACTS,
                MenuType.WORKBENCH,
                MenuType.APPLICATION,
                MenuType.FEED,
                MenuType.ME,
                -> createModuleFragment(menuType = tabMenuItem.menuType)
                MenuType.WORKFLOW,
                MenuType.SCHEDULE,
                MenuType.KNOWLEDGE,
                MenuType.ECOSYSTEM,
                MenuType.CLOUDDISK,
                MenuType.CUSTOM,
                -> {
                    CustomLightAppFragment.newInstance(tabMenuItem.appId, position)
                }
                MenuType.MODULE -> {
                    YzjModuleManager.getInstance()
                            .getModule(tabMenuItem.key)
                            .newForeground()
                }
                else -> WorkBenchFragment()
            }

    private fun getFragmentManager() = fragmentActivity.supportFragmentManager

    private fun createModuleFragment(menuType: MenuType): Fragment = YzjModuleManager.getInstance()
            .getModule(menuType.staticKey)
            .newForeground()


    data class FragmentInfo(val isFirstAdded: Boolean, val fragment: Fragment)

    /**
     * The weak reference means tracking the current fragment does not by itself keep that fragment
     * alive.
     */
    data class CurrentFragmentInfo(val fragmentTag: String, val referenceFragment: WeakReference<Fragment>)


    companion object {
        private val TAG = HomeFragmentDelegate::class.java.simpleName

        // Message code for dropping a tag from fragmentMap.
        private const val WHAT_REMOVE_ELAPSED_FRAGMENT = 0x01
    }
}
