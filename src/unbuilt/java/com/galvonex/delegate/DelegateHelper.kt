/*
 * Forwards each app-level hook to every implementation the Router returns for that interface, so
 * callers deal with one object instead of many modules. Each implementation list is looked up
 * lazily on first use and then reused. Scheme, command, push, media and cast queries return true
 * as soon as one delegate claims the input and skip the rest, so the list order decides which
 * delegate wins. Lifecycle, settings and account events go to every delegate in turn, and feature
 * lookups return the first non-null answer.
 */
package com.galvonex.delegate

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.melvenix.android.domain.PushMessage
import com.dornemex.eas.eclite.model.Group
import com.galvonex.log.Logger
import com.galvonex.router.Router
import org.json.JSONObject

/**
 * Implements each delegate interface itself, so it can be passed anywhere a single delegate of
 * that kind is expected, while its methods only forward to the registered ones.
 */
object DelegateHelper :
    IChatSchemeDelegate,
    IDirectPushCmdDelegate,
    IExtCmdDelegate,
    IFullPushCmdDelegate,
    IGrayParamsDelegate,
    ILocalSchemeDelegate,
    INormalSchemeDelegate,
    IPushDelegate,
    AccountUnRegisterDelegate,
    ApplicationCreatedDelegate,
    CallbackNormalSchemeDelegate,
    FeatureValueDelegate,
    HomeCreatedDelegate,
    HomeResumedDelegate,
    UsingCastDelegate,
    UsingMediaDelegate,
    UserLogoutDelegate {

    private val tag = DelegateHelper::class.java.simpleName

    /**
     * Every list below uses `by lazy`, so its Router lookup runs once, on first access, and later
     * calls reuse that same list.
     */
    private val normalSchemeDelegateSet: List<INormalSchemeDelegate> by lazy {
        Router.instance.getService(INormalSchemeDelegate::class.java)
    }

    private val chatSchemeDelegateSet: List<IChatSchemeDelegate> by lazy {
        Router.instance.getService(IChatSchemeDelegate::class.java)
    }

    private val localSchemeDelegateSet: List<ILocalSchemeDelegate> by lazy {
        Router.instance.getService(ILocalSchemeDelegate::class.java)
    }

    private val extCmdDelegateSet: List<IExtCmdDelegate> by lazy {
        Router.instance.getService(IExtCmdDelegate::class.java)
    }

    private val directPushCmdDelegateSet: List<IDirectPushCmdDelegate> by lazy {
        Router.instance.getService(IDirectPushCmdDelegate::class.java)
    }

    private val fullPushCmdDelegateSet: List<IFullPushCmdDelegate> by lazy {
        Router.instance.getService(IFullPushCmdDelegate::class.java)
    }

    private val pushDelegateSet: List<IPushDelegate> by lazy {
        Router.instance.getService(IPushDelegate::class.java)
    }

    private val grayParamsDelegateSet: List<IGrayParamsDelegate> by lazy {
        Router.instance.getService(IGrayParamsDelegate::class.java)
    }

    private val homeCreatedDelegateSet: List<HomeCreatedDelegate> by lazy {
        Router.instance.getService(HomeCreatedDelegate::class.java)
    }

    private val homeResumedDelegateSet: List<HomeResumedDelegate> by lazy {
        Router.instance.getService(HomeResumedDelegate::class.java)
    }

    private val applicationCreatedDelegateSet: List<ApplicationCreatedDelegate> by lazy {
        Router.instance.getService(ApplicationCreatedDelegate::class.java)
    }

    private val featureValueDelegateSet: List<FeatureValueDelegate> by lazy {
        Router.instance.getService(FeatureValueDelegate::class.java)
    }

    /**
     * Not tied to an interface this object implements; only getSupportUserInfoActionDelegate reads
     * it.
     */
    private val userInfoActionDelegateSet: List<UserInfoActionDelegate> by lazy {
        Router.instance.getService(UserInfoActionDelegate::class.java)
    }

    private val callbackNormalSchemeDelegateSet: List<CallbackNormalSchemeDelegate> by lazy {
        Router.instance.getService(CallbackNormalSchemeDelegate::class.java)
    }

    private val accountUnRegisterDelegateSet: List<AccountUnRegisterDelegate> by lazy {
        Router.instance.getService(AccountUnRegisterDelegate::class.java)
    }

    private val usingMediaDelegateSet: List<UsingMediaDelegate> by lazy {
        Router.instance.getService(UsingMediaDelegate::class.java)
    }

    private val usingCastDelegateSet: List<UsingCastDelegate> by lazy {
        Router.instance.getService(UsingCastDelegate::class.java)
    }

    private val userLogoutDelegateSet: List<UserLogoutDelegate> by lazy {
        Router.instance.getService(UserLogoutDelegate::class.java)
    }

    /**
     * `any` stops at the first delegate that returns true, so later delegates never see that URI;
     * with no delegates registered the result is false.
     */
    override fun parseNormalScheme(fragmentActivity: FragmentActivity, uri: Uri): Boolean {
        return normalSchemeDelegateSet.any { it.parseNormalScheme(fragmentActivity, uri) }
    }

    override fun parseChatScheme(
        fragmentActivity: FragmentActivity,
        uri: Uri,
        group: Group?,
        userId: String?
    ): Boolean {
        return chatSchemeDelegateSet.any { it.parseChatScheme(fragmentActivity, uri, group, userId) }
    }

    override fun parseLocalScheme(activity: Activity, host: String, jsonObject: JSONObject): Boolean {
        return localSchemeDelegateSet.any { it.parseLocalScheme(activity, host, jsonObject) }
    }

    override fun parseExtCmd(cmd: String, updateTime: Long, jsonObject: JSONObject): Boolean {
        return extCmdDelegateSet.any { it.parseExtCmd(cmd, updateTime, jsonObject) }
    }

    override fun parseDirectPushCmd(type: String, jsonObject: JSONObject): Boolean {
       return directPushCmdDelegateSet.any { it.parseDirectPushCmd(type, jsonObject) }
    }

    override fun parseFullPushCmd(type: String, jsonObjectStr: String): Boolean {
        return fullPushCmdDelegateSet.any { it.parseFullPushCmd(type, jsonObjectStr) }
    }

    /**
     * parsePush and actionPush each walk the same list separately, so the delegate that parses a
     * message need not be the one that acts on it.
     */
    override fun parsePush(pushMessage: PushMessage): Boolean {
        return pushDelegateSet.any { it.parsePush(pushMessage) }
    }

    override fun actionPush(pushMessage: PushMessage): Boolean {
        return pushDelegateSet.any { it.actionPush(pushMessage) }
    }

    /**
     * All delegates receive the same JSONObject instance, so a change one delegate makes to it is
     * visible to the ones after it.
     */
    override fun parseGrayParams(jsonObject: JSONObject) {
        grayParamsDelegateSet.forEach { it.parseGrayParams(jsonObject) }
    }

    /**
     * The class name is logged before each call, so if a delegate throws, the last log line names
     * it; the exception also stops the delegates after it from running.
     */
    override fun parseHomeCreated(fragmentActivity: FragmentActivity) {
        homeCreatedDelegateSet.forEach {
            Logger.d(tag, "parseHomeCreated : ${it.javaClass.simpleName}")
            it.parseHomeCreated(fragmentActivity)
        }
    }

    override fun parseHomeResumed(fragmentActivity: FragmentActivity) {
        homeResumedDelegateSet.forEach {
            Logger.d(tag, "parseHomeResumed : ${it.javaClass.simpleName}")
            it.parseHomeResumed(fragmentActivity)
        }
    }

    /**
     * isMainProcess is passed through unchanged, and each delegate decides for itself whether to
     * act in the current process.
     */
    override fun parseApplicationCreated(application: Application, isMainProcess: Boolean) {
        applicationCreatedDelegateSet.forEach {
            Logger.d(tag, "parseApplicationCreated : ${it.javaClass.simpleName}")
            it.parseApplicationCreated(application, isMainProcess)
        }
    }


    /**
     * A null from a delegate means it has no value for the key. For example, if the first delegate
     * returns null and the second returns true, the result is true and the third is never asked;
     * if every delegate returns null, the result is null.
     */
    override fun getFeatureValue(key: String): Any? {
        for (delegate in featureValueDelegateSet) {
            delegate.getFeatureValue(key)?.let { return it }
        }
        return null
    }

    /**
     * Unlike the `any` methods, this keeps every delegate that supports the params, in list order,
     * and returns a new list on each call, which is empty when none match.
     */
    fun getSupportUserInfoActionDelegate(userInfoActionParams: UserInfoActionParams): List<UserInfoActionDelegate> {
       return userInfoActionDelegateSet.filter { it.isSupported(userInfoActionParams) }.toMutableList()
    }

    override fun parseCallbackNormalScheme(
        fragmentActivity: FragmentActivity,
        uri: Uri,
        iCallback: CallbackNormalSchemeDelegate.Callback
    ): Boolean {
        return callbackNormalSchemeDelegateSet.any { it.parseCallbackNormalScheme(fragmentActivity, uri, iCallback) }
    }

    /**
     * Every registered delegate is called, with no logging and no early stop.
     */
    override fun parseAccountUnRegister(context: Context) {
        accountUnRegisterDelegateSet.forEach { it.parseAccountUnRegister(context) }
    }

    override fun isUsingMedia(): Boolean {
        return usingMediaDelegateSet.any { it.isUsingMedia() }
    }

    /**
     * isEnableCast and isUsingCast query the same list independently, so the delegate answering
     * true for one need not be the delegate answering true for the other.
     */
    override fun isEnableCast(): Boolean {
        return usingCastDelegateSet.any { it.isEnableCast() }
    }

    override fun isUsingCast(): Boolean {
        return usingCastDelegateSet.any { it.isUsingCast() }
    }

    /**
     * Logged per delegate, like the home and application events, so the last log line names the
     * delegate that was running if logout handling throws.
     */
    override fun parseUserLogout(context: Context) {
        userLogoutDelegateSet.forEach {
            Logger.d(tag, "parseUserLogout : ${it.javaClass.simpleName}")
            it.parseUserLogout(context)
        }
    }
}
