/*
 * Subclasses supply a layout and three steps. The fields filled in onCreate are ready before any
 * step runs, and vmGroup gives every tab the same activity-scoped AppDetailViewModel.
 */
package com.galvonex.newappcenter.ui.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.galvonex.room.appcenter.AppEntity

/**
 * A tab of an app's detail screen: reads the app from the arguments, inflates getLayoutId(), then
 * runs initView, initListener and loadData.
 */
abstract class BaseAppDetailFragment : Fragment() {

    protected var portal: AppEntity? = null
    protected var appId: String = ""
    protected var appName: String = ""

    /**
     * This is lazy because the activity is reachable only once the fragment is attached. Scoping
     * it to the activity lets the tabs share the loaded permission.
     */
    protected val vmGroup: AppDetailViewModel by lazy {
        ViewModelProvider(requireActivity()).get(AppDetailViewModel::class.java)
    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun initView(view: View)

    protected abstract fun initListener()

    protected abstract fun loadData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are required. A missing id or name becomes an empty string and a missing
        // portal becomes null.
        val args = requireArguments()
        portal = args.getSerializable("portal") as AppEntity?
        appId = args.getString("extra_appId", "")
        appName = args.getString("extra_appName", "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    /**
     * Views are found before listeners attach to them, and loading comes last so results land on
     * ready views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initListener()
        loadData()
    }
}
