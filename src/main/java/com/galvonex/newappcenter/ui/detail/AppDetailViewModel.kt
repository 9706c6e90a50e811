/*
 * Keeps an app's permission scope in LiveData: loadAppPermission sends an AppScopeRequest and
 * publishes the result, and fragments observe getAppPermissionData. BaseAppDetailFragment takes it
 * from the activity's ViewModelProvider, so every detail tab sees one instance.
 */
package com.galvonex.newappcenter.ui.detail

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.networksdk.network.NetManager
import com.galvonex.networksdk.network.Response
import com.galvonex.newappcenter.data.AppPermissionEntity
import com.galvonex.newappcenter.request.AppScopeRequest

/**
 * The data of an app's detail screens, shared by their fragments through the activity.
 */
class AppDetailViewModel(application: Application) : AndroidViewModel(application) {

    private val appPermissionData = MutableLiveData<AppPermissionEntity>()

    fun getAppPermissionData(): LiveData<AppPermissionEntity> = appPermissionData

    fun loadAppPermission(appId: String) {
        NetManager.getInstance().sendRequest(AppScopeRequest(appId, object : Response.ResponseListener<AppPermissionEntity>() {
            override fun onSuccess(response: AppPermissionEntity) {
                // Replaces the value, so observers get each successful load.
                appPermissionData.value = response
            }

            // A failure only shows a toast through the application context; the previous value
            // stays for observers.
            override fun onError(error: NetworkException) {
                Toast.makeText(getApplication(), error.errorMessage, Toast.LENGTH_SHORT).show()
            }
        }))
    }
}
