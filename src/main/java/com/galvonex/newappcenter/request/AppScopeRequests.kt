/*
 * Two JSON requests against the app-centre server's scope endpoints. AppScopeRequest posts the app
 * id and turns the reply into an AppPermissionEntity. SaveAppScopeRequest posts an entity back
 * under the same field names. Both append their path to NetworkConfig's base URL at construction.
 */
package com.galvonex.newappcenter.request

import com.galvonex.networksdk.NetworkConfig
import com.galvonex.networksdk.network.Response
import com.galvonex.networksdk.request.PureJSONRequest
import com.galvonex.newappcenter.data.AppPermissionEntity
import org.json.JSONArray
import org.json.JSONObject

/**
 * Asks the app-centre server who may use an app: {"appId"} → {"openType", "allowed": [{"id", "name"}]}.
 */
class AppScopeRequest(private val appId: String, listener: Response.ResponseListener<AppPermissionEntity>) :
    PureJSONRequest<AppPermissionEntity>(NetworkConfig.getInstance().baseUrl() + "appcenter/app/scope", listener) {

    override fun getPureJSON(): String = JSONObject().put("appId", appId).toString()

    /**
     * The reply must be a JSONObject with an int openType. A missing allowed array gives an empty
     * list, but an entry without id or name makes getString throw.
     */
    override fun parseData(data: Any?): AppPermissionEntity {
        val json = data as JSONObject
        val allowed = json.optJSONArray("allowed") ?: JSONArray()
        return AppPermissionEntity(json.getInt("openType"), (0 until allowed.length()).map {
            val entry = allowed.getJSONObject(it)
            AppPermissionEntity.Allowed(entry.getString("id"), entry.getString("name"))
        })
    }
}

/**
 * Saves who may use an app: {"appId", "openType", "allowed": [{"id", "name"}]}.
 */
class SaveAppScopeRequest(private val appId: String, private val scope: AppPermissionEntity,
                          listener: Response.ResponseListener<Any?>) :
    PureJSONRequest<Any?>(NetworkConfig.getInstance().baseUrl() + "appcenter/app/scope/save", listener) {

    /**
     * Entries go out in list order, each with only id and name. The whole-company and admin
     * choices send an empty array here.
     */
    override fun getPureJSON(): String = JSONObject().put("appId", appId).put("openType", scope.openType)
        .put("allowed", JSONArray(scope.allowed.map { JSONObject().put("id", it.id).put("name", it.name) }))
        .toString()

    override fun parseData(data: Any?): Any? = data
}
