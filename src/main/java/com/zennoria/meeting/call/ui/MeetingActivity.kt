/*
 * Hosts one meeting screen, either entered as an outgoing phone call or built directly from a
 * meeting model taken from the intent or from MeetingHelper's stored record. Both paths end in
 * setupMeeting, which needs meetingViewModel to be set first; it wires the views and observers,
 * then requests permissions, and a grant starts the meeting. After that the activity mostly reacts
 * to the view model's live data: it swaps the single fragment tagged MAIN_FRAGMENT_TAG, sets
 * screen orientation, and shows dialogs and toasts. Lifecycle, result, configuration and
 * back-press events are passed on to the view model and to MeetingHelper.
 */
package com.zennoria.meeting.call.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.flyco.roundview.RoundTextView
import com.melvenix.android.ui.MelveNixFragmentActivity
import com.melvenix.android.ui.StatusBarHelper
import com.melvenix.android.util.LoadingDialogHelper
import com.melvenix.android.util.ResourceUtils as ResourceHelper
import com.dornemex.xuntong.lightapp.runtime.sa.model.KeyboardHelper
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.logging.Logger
import com.galvonex.meeting.common.activity.IMeetingActivity
import com.galvonex.meeting.common.permission.PermissionCallback
import com.galvonex.meeting.common.permission.PermissionRequest
import com.galvonex.meeting.common.toast.MeetingToastHelper
import com.galvonex.ui.dialog.MeetingDialogFragment
import com.galvonex.utils.SystemUiHelper
import com.galvonex.utils.onClick
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.floating.FloatWindowHelper
import com.zennoria.meeting.call.helper.MeetingHelper
import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.ui.apply.ApplyController
import com.zennoria.meeting.call.ui.attendee.action.AttendeeActionFactory
import com.zennoria.meeting.call.ui.attendee.action.AttendeeActionViewModelAdapter
import com.zennoria.meeting.call.ui.main.audio.AudioNormalFragment
import com.zennoria.meeting.call.ui.main.live.LivePortraitContainerFragment
import com.zennoria.meeting.call.ui.main.phone.PhoneCallingViewModel
import com.zennoria.meeting.call.ui.main.phone.PhoneNormalFragment
import com.zennoria.meeting.call.ui.main.video.VideoNormalFragment
import com.zennoria.meeting.call.ui.share.file.ShareFileFragment
import com.zennoria.meeting.call.ui.share.screen.ShareScreenFragment
import com.zennoria.meeting.call.ui.social.SocialViewModelAdapter
import com.zennoria.meeting.call.ui.social.SocialViewModelFactory
import com.zennoria.meeting.call.ui.transfer.TransferHostActivity
import com.zennoria.meeting.call.unify.CallMeetingCallingImpl
import kotlin.jvm.JvmStatic

/**
 * Also serves as the provider that lets child code reach the attendee-action and social adapters
 * owned by meetingViewModel.
 */
class MeetingActivity : MelveNixFragmentActivity(), IMeetingActivity, AttendeeActionViewModelAdapter.Provider,
        SocialViewModelAdapter.Provider {

    companion object {
        private val TAG = MeetingActivity::class.java.simpleName

        /**
         * 通过model构建会议
         * @param isCreate 是否时创建会议
         * @param model 会议模型
         */
        @JvmStatic
        fun startWithModel(context: Context, isCreate: Boolean, model: MeetingCtoModel?) {
            // createViewModelFromIntent reads the "Model" extra because "Resume" is false here,
            // and "Create" is passed through as isCreate.
            val intent = Intent(context, MeetingActivity::class.java)
            intent.putExtra("Model", model)
            intent.putExtra("Create", isCreate)
            intent.putExtra("Resume", false)
            // An activity started from a non-Activity context needs a new task, or Android refuses
            // the start.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * 恢复会议
         */
        @JvmStatic
        fun start(context: Context) {
            // Resume is true in this intent, so the meeting model comes from MeetingHelper rather
            // than from an extra.
            context.startActivity(getStartIntent(context))
        }

        /**
         * 恢复会议
         */
        @JvmStatic
        fun getStartIntent(context: Context?) = Intent(context, MeetingActivity::class.java).apply {
            // With no "Model" extra, this intent works only if MeetingHelper still holds a model;
            // otherwise the activity destroys the helper state and finishes.
            putExtra("Create", false)
            putExtra("Resume", true)
            if (context !is Activity) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }

        /**
         * 电话会议呼叫
         */
        @JvmStatic
        fun getCallingIntent(context: Context?, impl: CallMeetingCallingImpl?) =
                Intent(context, MeetingActivity::class.java).apply {
                    // The presence of "Calling" alone makes onCreate take the calling path,
                    // whatever the other two flags say.
                    putExtra("Create", false)
                    putExtra("Resume", false)
                    putExtra("Calling", impl)
                }
    }

    /**
     * Created on first use, so the callback is registered only once. A grant starts the meeting
     * and a denial closes it, so nothing starts before permissions are settled.
     */
    private val permissionRequest by lazy {
        PermissionRequest(this).apply {
            setCallback(object : PermissionCallback {

                override fun onGranted() {
                    meetingViewModel?.start()
                }

                override fun onDenied() {
                    meetingViewModel?.close()
                }
            })
        }
    }

    /**
     * The margin is chosen once, at first use. If that happens before meetingViewModel exists, as
     * with a toast in calling mode before the join, the nullable comparison yields null rather
     * than false, so the phone margin is kept from then on.
     */
    private val meetingToastHelper by lazy {
        MeetingToastHelper(this, if (
        meetingViewModel?.meetingCtoModel?.isPhoneMeeting() == false)
            R.dimen.meeting_toast_margin_bottom
        else R.dimen.meeting_toast_margin_bottom_phone)
    }

    /**
     * Null until either createViewModelFromIntent succeeds or the calling flow reports a joined
     * model. Most later code dereferences it with !!.
     */
    private var meetingViewModel: MeetingViewModel? = null
    /**
     * Attached only for meetings that contain the apply feature, but always told about
     * configuration changes.
     */
    private val applyController = ApplyController()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.meeting_act_main)

        // On Android M and later the content is drawn behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarHelper.setFullScreenBar(this)
            StatusBarHelper.setStatusBarColor(this, android.R.color.transparent, false)
        }
        // Any floating meeting window is dismissed because this full screen now takes over.
        FloatWindowHelper.getInstance().dismiss()

        // Calling mode delays building MeetingViewModel until the call succeeds. The other path
        // builds it at once, or finishes if no model is found.
        if (intent.hasExtra("Calling")) {
            startCallingMode()
        } else {
            initFromIntent()
        }
    }

    /**
     * Shows PhoneNormalFragment in calling mode at once, while PhoneCallingViewModel runs the
     * call. The regular meeting setup waits until a meeting model arrives.
     */
    private fun startCallingMode() {
        val color = ContextCompat.getColor(this, R.color.fcu3_70)
        window.navigationBarColor = color
        // The cast is non-null because onCreate only comes here after hasExtra("Calling") was
        // true.
        val callMeetingCalling = intent.getSerializableExtra("Calling")
                as CallMeetingCallingImpl
        Logger.d(TAG, "onCreate: callMeetingCalling")
        PhoneCallingViewModel.obtain(this)
            .apply {
                setCalling(callMeetingCalling)

                // Until the join, a finish event or a toast from the calling view model acts
                // directly on this screen.
                getFinishLiveData().observe(this@MeetingActivity, Observer { finish() })
                getToastLiveData().observe(this@MeetingActivity, Observer { meetingToastHelper.showToast(it) })
                //加入成功
                getMeetingCtoModelLiveData().observe(this@MeetingActivity, Observer {
                    // The calling observers are dropped on the first model, so later events from
                    // PhoneCallingViewModel can no longer finish the now-running meeting or show
                    // its toasts.
                    getFinishLiveData().removeObservers(this@MeetingActivity)
                    getToastLiveData().removeObservers(this@MeetingActivity)
                    getMeetingCtoModelLiveData().removeObservers(this@MeetingActivity)
                    // The joined meeting is neither created nor resumed here, matching the false
                    // flags of getCallingIntent.
                    meetingViewModel = MeetingViewModel.obtain(this@MeetingActivity, false, false, it)
                    // Passing true stops setupMeeting from replacing the calling fragment, which
                    // is already the phone fragment.
                    setupMeeting(true)
                    // Set only after setup, so the joined flag is raised once observers and
                    // permissions are in place.
                    getJoinedLiveData().value = true
                })

            }
        // newInstance(true) is the calling variant. setupMeeting(true) later keeps this instance
        // instead of swapping in the plain phone fragment.
        replaceFragment(PhoneNormalFragment.newInstance(true), true)
    }

    /**
     * A missing meeting model closes the screen before any view or observer is wired.
     */
    private fun initFromIntent() {
        if (createViewModelFromIntent()) {
            setupMeeting(false)
        } else {
            finish()
        }
    }

    /**
     * The view model must be set before this runs. Observers are attached before the permission
     * request, whose grant callback starts the meeting.
     */
    private fun setupMeeting(isCalling: Boolean) {
        //初始view
        initView()

        //监听viewModel变化
        observeViewModel()

        //请求会议权限
        requestMeetingPermissions()

        //保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The branch order decides the color: an audio meeting gets the audio color even if its
        // model also reports live or phone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val navigationBarColor = ContextCompat.getColor(this,
                    when {
                        meetingViewModel!!.isAudioMeeting() ->
                            R.color.meeting_audio_bottom_navigation
                        meetingViewModel!!.meetingCtoModel.isLiveMeeting() ->
                            R.color.meeting_live_bottom_navigation
                        meetingViewModel!!.meetingCtoModel.isPhoneMeeting() ->
                            R.color.fcu3_70
                        else -> R.color.meeting_video_bottom_navigation
                    }
            )
            window.navigationBarColor = navigationBarColor
        }

        //加载电话会议Fragment
        if (!isCalling&&meetingViewModel!!.meetingCtoModel.isPhoneMeeting()) {
            // The phone fragment is placed here because observeViewModel returns early for phone
            // meetings and never registers the show-type observer that would pick it.
            replaceFragment(PhoneNormalFragment.newInstance(), true)
        }
    }

    private fun initView() {
        findViewById<FrameLayout>(R.id.meeting_act_main_ly_calling).onClick {
        }

        // Exit leaves the call through the view model, then closes the screen.
        findViewById<RoundTextView>(R.id.meeting_act_main_calling_exit).onClick {
            meetingViewModel!!.leaveCalling()
            finish()
        }


        // The rejoin button is enabled or disabled by the calling-state observer below.
        findViewById<RoundTextView>(R.id.meeting_act_main_calling_rejoin).onClick {
            meetingViewModel!!.rejoin()
        }

        // The ViewStub is handed to ApplyController, so the apply UI is inflated only for meetings
        // that use it.
        if (meetingViewModel!!.meetingCtoModel.containApplyBiz()) {
            applyController.attach(this, findViewById<ViewStub>(R.id.meeting_act_main_vs_apply),
                    this, meetingViewModel)
        }

        // Only live meetings track the soft keyboard. The height goes to the view model, and 0
        // means hidden.
        if (meetingViewModel!!.meetingCtoModel.isLiveMeeting()){
            KeyboardHelper.getInstance().register(findViewById(android.R.id.content),
                    object : KeyboardHelper.OnKeyboardListener{
                        override fun onKeyboardHide() {
                            //键盘隐藏时的处理
                            meetingViewModel!!.setKeyboardHeight(0)
                        }

                        override fun onKeyboardShow(keyboardHeight: Int) {
                            //键盘弹起时的处理
                            meetingViewModel!!.setKeyboardHeight(keyboardHeight)
                        }

                        override fun onKeyboardChanged() {

                        }

                    }, true)
        }

    }

    /**
     * Wires every view-model stream to the UI. Finish, finish-dialog, toast and delayed-loading
     * observers apply to all meetings. Phone meetings return before the rest, so they get no
     * alerts, show-type swaps, host tips, calling-state bar, connected handling or factory
     * registration.
     */
    private fun observeViewModel() {
        meetingViewModel!!.getMeetingLiveData().getFinishLiveData()
                .observe(this@MeetingActivity,
                        Observer { finish() })
        // The finish dialog cannot be dismissed with back. Its only button leaves without ending
        // the meeting (exit(false)) and closes the screen.
        meetingViewModel!!.getMeetingLiveData().getFinishDialogLiveData()
                .observe(this@MeetingActivity,
                        Observer { title ->
                            MeetingDialogFragment.Builder()
                                    .setTitle(title)
                                    .setProcessType(MeetingDialogFragment.ProcessType.SINGLE)
                                    .setSure(R.string.meeting_dialog_i_known)
                                    .setOnSureClickListener { dialog ->
                                        meetingViewModel?.exit(false)
                                        finish()
                                    }
                                    .setDisableBack(true)
                                    .create()
                                    .show(supportFragmentManager, MeetingDialogFragment.TAG)
                        })
        meetingViewModel?.getMeetingLiveData()?.getToastLiveData()?.observeValue(this@MeetingActivity, { meetingToastHelper.showToast(it) })

        // true shows a loading dialog, passing 1500L as its delay argument, and false dismisses
        // it.
        meetingViewModel?.getMeetingLiveData()?.getDelayLoadingLiveData()?.observeEvent(this@MeetingActivity, {
            Logger.d(TAG, "delayLoadingLiveData : $it ")
            if (it) {
                LoadingDialogHelper.getInstance().showLoading(this@MeetingActivity, null, true, false, 1500L)
            } else {
                LoadingDialogHelper.getInstance().dismissLoading()
            }
        })
        // Everything after this line, including the social and attendee factory registration, is
        // skipped for phone meetings.
        if (meetingViewModel!!.meetingCtoModel.isPhoneMeeting()) {
            return
        }
        // Sure always dismisses through the dialog. It leaves the meeting and closes the screen
        // only when the alert has isExitOnSure set, and back is blocked when the alert has
        // isDisableBack set.
        meetingViewModel!!.getMeetingLiveData().getAlertLiveData()
                .observe(this@MeetingActivity, Observer { alert ->
                    MeetingDialogFragment.Builder()
                            .setTitle(alert.title)
                            .setTip(alert.msg)
                            .setProcessType(MeetingDialogFragment.ProcessType.SINGLE)
                            .setSure(alert.sureText)
                            .setOnSureClickListener { dialog ->
                                if (alert.isExitOnSure) {
                                    meetingViewModel?.exit(false)
                                    finish()
                                }
                            }
                            .setDisableBack(alert.isDisableBack)
                            .create()
                            .show(supportFragmentManager, MeetingDialogFragment.TAG)
                })
        // Turns each show-type change into one fragment replacement, with orientation taken from
        // isPortrait.
        meetingViewModel!!.getMeetingLiveData().getShowTypeLiveData()
                .observe(this@MeetingActivity,
                        Observer { showTypeBean ->
                            if (meetingViewModel!!.meetingCtoModel.isLiveMeeting() && showTypeBean.isPortrait) {
                                if (supportFragmentManager.findFragmentByTag("MAIN_FRAGMENT_TAG") is LivePortraitContainerFragment) {
                                    return@Observer
                                }
                                replaceFragment(LivePortraitContainerFragment.newInstance(), true)
                                return@Observer
                            }
                            // Flags are checked in order main, file, screen, so the first true
                            // flag wins. If none is set, the emission is ignored and the current
                            // fragment stays.
                            val fragment: Fragment = when {
                                showTypeBean.isMain -> createMainFragment()
                                showTypeBean.isFile -> ShareFileFragment.newInstance(showTypeBean.fileModel,
                                        showTypeBean.index, showTypeBean.isPortrait)
                                showTypeBean.isScreen -> ShareScreenFragment.newInstance(showTypeBean.shareScreenModel,
                                        showTypeBean.isPortrait)
                                else -> return@Observer
                            }
                            replaceFragment(fragment, showTypeBean.isPortrait)
                        })

        // Maps each host-tip code to a dialog. Codes with no branch do nothing.
        meetingViewModel!!.getMeetingLiveData().getHostTipLiveData()
                .observe(this@MeetingActivity, object : ThreadMutableLiveData.EntityObserver<Int>() {
                    override fun onEntityChanged(code: Int) {
                        when (code) {
                            1 -> {
                                HostOutDialogFragment
                                        .newInstance()
                                        .show(supportFragmentManager,
                                                "HostOutDialogFragment")
                            }
                            // Codes 2 and 3 show their dialog under DIALOG_CONNECTED_TAG so the
                            // connected observer can dismiss it later. The right button opens the
                            // microphone, and the message names audio or live according to the
                            // meeting type.
                            2
                                -> MeetingDialogFragment.Builder()
                                    .setTitle(R.string.meeting_dialog_agree_overtime_title)
                                    .setTip(ResourceHelper.getStringWithResArgs(
                                            R.string.meeting_dialog_agree_overtime_msg,
                                            if (meetingViewModel!!.isAudioMeeting())
                                                R.string.meeting_dialog_open_device_for_audio
                                            else R.string.meeting_dialog_open_device_for_live))
                                    .setLeft(R.string.meeting_dialog_invite_left)
                                    .setRight(R.string.meeting_dialog_open_mike)
                                    .setOnRightClickListener { dialog ->
                                        meetingViewModel!!.openMike()
                                    }
                                    .create()
                                    .show(supportFragmentManager, "DIALOG_CONNECTED_TAG")
                            3
                                -> MeetingDialogFragment.Builder()
                                    .setTitle(R.string.meeting_dialog_invite_title)
                                    .setTip(ResourceHelper.getStringWithResArgs(
                                            R.string.meeting_dialog_invite_msg,
                                            if (meetingViewModel!!.isAudioMeeting())
                                                R.string.meeting_dialog_open_device_for_audio
                                            else R.string.meeting_dialog_open_device_for_live))
                                    .setLeft(R.string.meeting_dialog_invite_left)
                                    .setRight(R.string.meeting_dialog_open_mike)
                                    .setOnRightClickListener { dialog ->
                                        meetingViewModel!!.openMike()
                                    }
                                    .create()
                                    .show(supportFragmentManager, "DIALOG_CONNECTED_TAG")
                        //== 4销毁会议
                            4
                                -> MeetingDialogFragment.Builder()
                                    .setTitle(R.string.meeting_dialog_destroy_msg)
                                    .setOnRightClickListener { dialog ->
                                        meetingViewModel?.exit(true)
                                        // The branches with exit(true) end the meeting rather than
                                        // just leaving it, and both kinds close the screen after
                                        // the call.
                                        finish()
                                    }
                                    .create()
                                    .show(supportFragmentManager, MeetingDialogFragment.TAG)
                        //5 自动关联错误提示
                            5
                                -> MeetingDialogFragment.Builder()
                                    .setTitle(R.string.meeting_dialog_auto_relate_error_title)
                                    .setTip(R.string.meeting_dialog_auto_relate_error_msg)
                                    .setLeft(R.string.meeting_dialog_auto_relate_error_left)
                                    .setRight(R.string.meeting_dialog_auto_relate_error_right)
                                    .setOnRightClickListener { dialog ->
                                        meetingViewModel!!.getSocialViewModelAdapter().handleAutoRelateError(this@MeetingActivity)
                                    }
                                    .create()
                                    .show(supportFragmentManager, MeetingDialogFragment.TAG)
                        //== 6离开会议
                            6
                                -> MeetingDialogFragment.Builder()
                                    .setTitle(ResourceHelper.getString(R.string.meeting_dialog_leave_msg,
                                    meetingViewModel!!.meetingCtoModel.meetingName))
                                    .setOnRightClickListener { dialog ->
                                        meetingViewModel?.exit(false)
                                        // Unlike the exit(true) branches, this one leaves the
                                        // meeting without ending it.
                                        finish()
                                    }
                                    .create()
                                    .show(supportFragmentManager, MeetingDialogFragment.TAG)
                        //== 7结束会议
                            7
                                -> MeetingDialogFragment.Builder()
                                    .setTitle(R.string.meeting_dialog_destroy_msg)
                                    .setOnRightClickListener { dialog ->
                                        meetingViewModel?.exit(true)
                                        finish()
                                    }
                                    .create()
                                    .show(supportFragmentManager, MeetingDialogFragment.TAG)
                        //== 8转让主持人
                            8
                                -> MeetingDialogFragment.Builder()
                                    .setTitle(R.string.meeting_dialog_quit_title)
                                    .setTip(R.string.meeting_dialog_quit_msg)
                                    .setRight(R.string.meeting_dialog_quit_ok)
                                    .setOnRightClickListener {
                                        // Opens the transfer-host screen and passes true to it.
                                        // This screen stays open.
                                        TransferHostActivity.start(this@MeetingActivity, true)
                                    }
                                    .create()
                                    .show(supportFragmentManager, MeetingDialogFragment.TAG)

                            else -> {
                            }
                        }
                    }
                })
        meetingViewModel!!.getMeetingLiveData().getCallingStateLiveData()
                .observe(this@MeetingActivity, object : ThreadMutableLiveData.EntityObserver<Int>() {
                    override fun onEntityChanged(callingState: Int) {
                        // The calling bar is hidden for 0. For 1 it shows with rejoin disabled and
                        // dimmed to half alpha, and for 2 with rejoin enabled at full alpha. Other
                        // values leave the bar as it is.
                        when (callingState) {
                            0 -> findViewById<FrameLayout>(R.id.meeting_act_main_ly_calling).visibility = View.GONE
                            1 -> {
                                findViewById<FrameLayout>(R.id.meeting_act_main_ly_calling).visibility = View.VISIBLE
                                findViewById<RoundTextView>(R.id.meeting_act_main_calling_rejoin).alpha = 0.5f
                                findViewById<RoundTextView>(R.id.meeting_act_main_calling_rejoin).isEnabled = false
                            }
                            2 -> {
                                findViewById<FrameLayout>(R.id.meeting_act_main_ly_calling).visibility = View.VISIBLE
                                findViewById<RoundTextView>(R.id.meeting_act_main_calling_rejoin).alpha = 1f
                                findViewById<RoundTextView>(R.id.meeting_act_main_calling_rejoin).isEnabled = true
                            }

                        }
                    }
                })
        // Any change, true or false, closes the dialog shown by host-tip codes 2 or 3, if one is
        // showing.
        meetingViewModel!!.getMeetingLiveData().getConnectedLiveData()
                .observe(this@MeetingActivity,
                        object : ThreadMutableLiveData.EntityObserver<Boolean>() {
                            override fun onEntityChanged(connected: Boolean) {
                                val dialog = supportFragmentManager
                                        .findFragmentByTag("DIALOG_CONNECTED_TAG")

                                // The type check also covers the case where no fragment has that
                                // tag, since findFragmentByTag then returns null.
                                if (dialog is MeetingDialogFragment) {
                                    dialog.dismissAllowingStateLoss()
                                }
                            }
                        })
        // social ViewModel
        SocialViewModelFactory.register(this, meetingViewModel!!.getSocialViewModelAdapter())
        //  Attendee action Factory
        AttendeeActionFactory.register(this, meetingViewModel!!.getAttendeeActionViewModelAdapter())
    }


    /**
     * Returns false only when no meeting model can be found. In that case MeetingHelper is
     * destroyed, so no stale meeting state is left behind.
     */
    private fun createViewModelFromIntent(): Boolean {
        // The default is true, so an intent without "Resume" also reads the model stored in
        // MeetingHelper.
        val resumeFromRecord = intent.getBooleanExtra("Resume", true)
        val meetingModel = if (resumeFromRecord)
            MeetingHelper.getInstance().getMeetingCtoModel()
        else intent.getSerializableExtra("Model") as MeetingCtoModel?
        return if (meetingModel == null) {
            MeetingHelper.getInstance().destroy()
            false
        } else {
            val isCreate = intent.getBooleanExtra("Create", false)
            meetingViewModel =
                    MeetingViewModel.obtain(this, isCreate, resumeFromRecord, meetingModel)
            true
        }
    }

    /**
     * Every replacement uses the same container and the tag MAIN_FRAGMENT_TAG, so only one main
     * fragment exists at a time. Orientation and window flags change only when the requested
     * orientation differs, so repeated calls in the same orientation just swap the fragment.
     */
    private fun replaceFragment(fragment: Fragment, isPortrait: Boolean) {
        Logger.d(TAG, "replaceFragment: " + fragment.javaClass.name)
        if (isPortrait) {
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        } else if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            // Landscape goes full screen and hides the navigation bar. Returning to portrait
            // clears the full-screen flag.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            SystemUiHelper(this).hideNavigationBar()
        }
        // Committing with allowed state loss means a replacement that arrives after state is saved
        // does not throw.
        supportFragmentManager.beginTransaction()
                .replace(R.id.meeting_act_main_fra, fragment, "MAIN_FRAGMENT_TAG")
                .commitAllowingStateLoss()
    }

    private fun createMainFragment(): Fragment {
        // The checks run in order: audio first, then live, then phone, and otherwise video. An
        // audio meeting that is also live gets AudioNormalFragment.
        return when {
            meetingViewModel!!.isAudioMeeting() -> AudioNormalFragment.newInstance()
            meetingViewModel!!.meetingCtoModel.isLiveMeeting() ->
                LivePortraitContainerFragment.newInstance()
            meetingViewModel!!.meetingCtoModel.isPhoneMeeting() -> PhoneNormalFragment.newInstance()
            else -> VideoNormalFragment.newInstance()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results such as the one from the transfer-host screen go to the view model.
        meetingViewModel?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * super is not called, so back never closes the screen by itself; the view model decides what
     * happens.
     */
    override fun onBackPressed() {
        meetingViewModel?.handleBackPressed(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, which includes returning from the system permission dialog or
        // settings.
        permissionRequest.onResume()
        MeetingHelper.getInstance().onMeetingResume()
    }

    override fun onPause() {
        super.onPause()
        // MeetingHelper hears about pause and resume so it knows whether this meeting screen is in
        // the foreground.
        MeetingHelper.getInstance().onMeetingPause()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Logger.d(TAG, "onConfigurationChanged: ")
        meetingViewModel?.onConfigurationChanged(newConfig)
        // The view model and the apply controller both receive the new configuration, such as the
        // orientation set by replaceFragment.
        applyController.onConfigurationChanged(newConfig)
    }

    /**
     * Meetings with video request microphone and camera; all others request only the microphone.
     * The description names the meeting and is set before the request starts.
     */
    private fun requestMeetingPermissions() {
        val desc: String
        val permissions: Array<String>
        if (meetingViewModel!!.meetingCtoModel.isContainVideo()) {
            desc = ResourceHelper.getString(R.string.meeting_format_permission_tip_video,
                    meetingViewModel!!.meetingCtoModel.meetingName)
            permissions = arrayOf(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA)
        } else {
            desc = ResourceHelper.getString(R.string.meeting_format_permission_tip_audio,
                    meetingViewModel!!.meetingCtoModel.meetingName)
            permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
        }
        permissionRequest.setDescription(desc)
        permissionRequest.request(*permissions)
    }

    /**
     * Throws if called before meetingViewModel is set, which in calling mode means before the join
     * completes.
     */
    override fun getAttendeeActionViewModelAdapter2(): AttendeeActionViewModelAdapter =
            meetingViewModel!!.getAttendeeActionViewModelAdapter()

    /**
     * Has the same requirement: the view model must already exist, or the !! throws.
     */
    override fun getSocialViewModelAdapter2(): SocialViewModelAdapter =
            meetingViewModel!!.getSocialViewModelAdapter()

}
