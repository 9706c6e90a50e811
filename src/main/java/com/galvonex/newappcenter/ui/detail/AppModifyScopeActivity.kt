/*
 * Lets the user pick one of three scopes for an app and saves it. The intent supplies the app id,
 * the name and the current AppPermissionEntity. The radio group and the editable allowed list
 * start from that entity, and the save button turns the checked choice into a SaveAppScopeRequest.
 * The list is shown only while the custom choice is checked.
 */
package com.galvonex.newappcenter.ui.detail

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.galvonex.appcenter.R
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.networksdk.network.NetManager
import com.galvonex.networksdk.network.Response
import com.galvonex.newappcenter.data.AppPermissionEntity
import com.galvonex.newappcenter.request.SaveAppScopeRequest
import com.galvonex.newappcenter.view.CustomAllowedListView

/**
 * Edits who may use an app: the whole company, the listed entries, or administrators only. A
 * saved change ends with RESULT_OK; a failed save shows a toast and stays.
 */
class AppModifyScopeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.m_appcenter_act_modify_scope)
        val appId = intent.getStringExtra("extra_appId").orEmpty()
        // The extra is required: a missing one makes this cast to a non-null type throw.
        val entity = intent.getSerializableExtra("extra_app_permission_detail") as AppPermissionEntity
        findViewById<TextView>(R.id.tv_modify_app_name).text = intent.getStringExtra("extra_appName")

        val allowedList = findViewById<CustomAllowedListView>(R.id.allowed_list)
        allowedList.setEditMode(true)
        allowedList.setData(entity)
        val group = findViewById<RadioGroup>(R.id.rg_scope)
        // This is set before the check below so that the first check already shows or hides the
        // list.
        group.setOnCheckedChangeListener { _, checkedId -> allowedList.isVisible = checkedId == R.id.rb_scope_custom }
        // For example, openType 4 checks custom, while 0 or 7 checks admin.
        group.check(when (entity.openType) {
            1 -> R.id.rb_scope_all
            in 2..6 -> R.id.rb_scope_custom
            else -> R.id.rb_scope_admin
        })

        findViewById<View>(R.id.btn_scope_save).setOnClickListener {
            // All sends type 1 and admin sends type 0, both with no entries whatever the list
            // holds. Custom sends a copy of the list as it stands at the tap.
            val scope = when (group.checkedRadioButtonId) {
                R.id.rb_scope_all -> AppPermissionEntity(1, emptyList())
                // A list that was custom keeps its kind (2 to 6); one made custom here is 2.
                R.id.rb_scope_custom -> AppPermissionEntity(if (entity.openType in 2..6) entity.openType else 2,
                    allowedList.entries.toList())
                else -> AppPermissionEntity(0, emptyList())
            }
            NetManager.getInstance().sendRequest(SaveAppScopeRequest(appId, scope, object : Response.ResponseListener<Any?>() {
                override fun onSuccess(response: Any?) {
                    // Only a successful save sets RESULT_OK and closes; on error the choices stay
                    // for another try.
                    setResult(RESULT_OK)
                    finish()
                }

                override fun onError(error: NetworkException) {
                    Toast.makeText(this@AppModifyScopeActivity, error.errorMessage, Toast.LENGTH_SHORT).show()
                }
            }))
        }
    }
}
