/*
 * Shows who may use an app by reading a permission record from vmGroup and showing a whole-company
 * card, a custom allowed list or an admin-only card. Both change buttons lead to onClick, which
 * opens AppModifyScopeActivity with the current record. When that screen returns RESULT_OK for
 * request 2177, loadData runs again and the new record passes through updateScopeView.
 */
package com.galvonex.newappcenter.ui.detail.scope

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dornemex.eas.eclite.model.Me
import com.galvonex.appcenter.R
import com.galvonex.newappcenter.data.AppPermissionEntity
import com.galvonex.newappcenter.ui.detail.AppModifyScopeActivity
import com.galvonex.newappcenter.ui.detail.BaseAppDetailFragment
import com.galvonex.newappcenter.view.CustomAllowedListView
import com.galvonex.room.appcenter.AppEntity

/**
 * 应用使用范围界面
 *
 */
class AppScopeFragment : BaseAppDetailFragment(), View.OnClickListener {

    companion object {

        /**
         * Packs the entity under "portal" next to the app id and name, using the same id and name
         * keys later sent as extras to AppModifyScopeActivity.
         */
        fun newInstance(entity: AppEntity?, appId: String, appName:String): BaseAppDetailFragment = AppScopeFragment()
            .apply {
                arguments = Bundle().apply {
                    putSerializable("portal", entity)
                    putString("extra_appId", appId)
                    putString("extra_appName", appName)
                }
            }
    }

    private lateinit var llScopeNormal: LinearLayout
    private lateinit var ivScopePic: ImageView
    private lateinit var tvScopeCompany: TextView
    private lateinit var tvScopeType: TextView
    private lateinit var tvScopeChange: TextView
    private lateinit var llScopeCustom: LinearLayout
    private lateinit var allowedList: CustomAllowedListView
    /**
     * Last record shown, set only in updateScopeView; it must be set before a change click, since
     * reading an unset lateinit throws.
     */
    private lateinit var appPermissionEntity: AppPermissionEntity

    override fun getLayoutId(): Int = R.layout.m_appcenter_frg_app_scope

    override fun initView(view: View) {
        llScopeNormal = view.findViewById(R.id.view_scope_normal)
        ivScopePic = view.findViewById(R.id.iv_scope_pic)
        tvScopeCompany = view.findViewById(R.id.tv_scope_company)
        tvScopeType = view.findViewById(R.id.tv_scope_type)
        tvScopeChange = view.findViewById(R.id.tv_scope_change)
        llScopeCustom = view.findViewById(R.id.view_scope_custom)
        allowedList = view.findViewById(R.id.allowed_list)
        // The list here is read-only; edits happen in AppModifyScopeActivity.
        allowedList.setEditMode(false)
    }

    override fun initListener() {
        tvScopeChange.setOnClickListener(this)
        // Clicks passed to this listener are matched in onClick alongside tv_scope_change.
        allowedList.setOnChangeClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_scope_change,
            R.id.tv_scope_custom_change -> {
                val intent = Intent(activity, AppModifyScopeActivity::class.java)
                intent.putExtra("extra_appId", appId)
                intent.putExtra("extra_appName", appName)
                intent.putExtra("extra_app_permission_detail", appPermissionEntity)
				// Request code 2177 must match the check in onActivityResult, or a saved change
				// will not reload the view.
				startActivityForResult(intent, 2177)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or unrelated results leave the view unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 2177) {
            loadData()
        }
    }

    override fun loadData() {
        // The observer is attached before the load request so the loaded record reaches
        // updateScopeView.
        vmGroup.getAppPermissionData().observe(this) {
            updateScopeView(it)
        }
        vmGroup.loadAppPermission(appId)
    }

    private fun updateScopeView(
        appPermissionEntity: AppPermissionEntity,
    ) {
        // Both containers are hidden first so only the chosen branch's container ends up visible.
        llScopeNormal.visibility = View.GONE
        llScopeCustom.visibility = View.GONE
        this.appPermissionEntity = appPermissionEntity

        // Example: open type 1 shows the current company name, 4 shows the custom list, and 0 or 7
        // fall through to the admin-only card.
        when (appPermissionEntity.getOpenType()) {
            1 -> {
                llScopeNormal.visibility = View.VISIBLE
                ivScopePic.setImageResource(R.drawable.m_appcenter_scope_all)
                tvScopeCompany.text = Me.get().currentCompanyName
                tvScopeType.setText(R.string.m_appcenter_scope_all)
            }

            in 2..6 -> {
                llScopeCustom.visibility = View.VISIBLE
                allowedList.setData(appPermissionEntity)
            }

            else -> {
                llScopeNormal.visibility = View.VISIBLE
                ivScopePic.setImageResource(R.drawable.m_appcenter_scope_admin)
                tvScopeCompany.setText(R.string.m_appcenter_scope_private)
                tvScopeType.setText(R.string.m_appcenter_scope_admin)
            }
        }
    }
}
