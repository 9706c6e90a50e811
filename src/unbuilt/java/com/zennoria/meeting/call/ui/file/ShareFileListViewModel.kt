/*
 * ViewModel behind the shared-file list, with an UploadFileDataHelper whose listener pushes each
 * sorted list into fileListLiveData. Server fetches, adds and deletes, plus meeting events for
 * remote deletion and finished conversion, all feed that helper. User actions check
 * MeetingStateManager's shareState and then send a request, show a tip, or publish a LiveData
 * value so the UI can confirm (pending share, pending open, pending delete, stop dialog). init
 * adds the meeting listener and registers the Otto subscriber, and onCleared unregisters the
 * subscriber.
 */
package com.zennoria.meeting.call.ui.file

import android.app.Activity
import android.app.Application
import com.common.UserUtils
import com.melvenix.android.util.OttoUtils
import com.melvenix.android.util.ResourceUtils
import com.squareup.otto.Subscribe
import com.galvonex.android.service.base.ServiceLocator
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.meeting.common.request.MeetingBaseCallback
import com.galvonex.meeting.common.request.MeetingErrorCallback
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.service.ISelectorService
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.control.MeetingControlListener
import com.zennoria.meeting.call.helper.MeetingHelper
import com.zennoria.meeting.call.request.MeetingRequestCallback
import com.zennoria.meeting.call.request.MeetingRequestClient
import com.zennoria.meeting.call.ui.child.ChildMeetingViewModel
import com.zennoria.meeting.call.ui.main.MeetingStateManager
import com.zennoria.meeting.call.ui.share.event.ShareEvents

class ShareFileListViewModel(application: Application) : ChildMeetingViewModel(application) {

    /**
     * Written only by the helper's listener, in this order: own failed, own converting, own ready,
     * others converting, others ready.
     */
    val fileListLiveData = ThreadMutableLiveData<List<ShareFileCtoModel>>()

    /**
     * 当共享切换时，需要刷新。
     */
    val shareChangedLiveData = ThreadMutableLiveData<Boolean>()

    /**
     * Set by requestDelete so the UI can confirm; deleteShareFile sends the actual request.
     */
    val pendingDeleteLiveData = ThreadMutableLiveData<ShareFileCtoModel>()

    /**
     * The file plus the dialog message built by confirmStopShare.
     */
    val stopShareDialogLiveData = ThreadMutableLiveData<Pair<ShareFileCtoModel, String>>()

    /**
     * 自己正在共享其它内容时，待共享的文件。
     */
    val pendingShareLiveData = ThreadMutableLiveData<ShareFileCtoModel>()

    /**
     * Separate from getTipLiveData; it carries the another-user-is-sharing message and server
     * error messages from ShareFileCallback.
     */
    val toastLiveData = ThreadMutableLiveData<String>()

    /**
     * 主机模式下还未连接设备时，待共享的文件。
     */
    val pendingOpenLiveData = ThreadMutableLiveData<ShareFileCtoModel>()

    /**
     * Lazy, so the listener is attached on first use; every helper change replaces
     * fileListLiveData's value.
     */
    private val uploadFileDataHelper by lazy {
        UploadFileDataHelper().apply {
            listener = FileDataListener { files ->
                fileListLiveData.value = files
            }
        }
    }

    /**
     * Built lazily with roomId and passed to addMeetingListener in init.
     */
    private val meetingStatusEventHandler by lazy {
        object : MeetingControlListener(roomId) {

            override fun onShareFileDeleted(
                meetingId: String?,
                userId: String?,
                fileBizId: String?,
                creator: String?
            ) {
                super.onShareFileDeleted(meetingId, userId, fileBizId, creator)
                // A null fileBizId is ignored; otherwise the entry is removed locally without a
                // server round trip.
                fileBizId?.let {
                    uploadFileDataHelper.delete(it)
                }
            }

            override fun onConvertFile(
                meetingId: String?,
                fileBizId: String?,
                success: Boolean,
                msg: String?
            ) {
                // The list is re-fetched whether or not conversion succeeded, so the file is
                // re-sorted from the server's state.
                super.onConvertFile(meetingId, fileBizId, success, msg)
                //如果是某个文件转换完成 更新状态
                refreshShareFiles()
            }

        }
    }

    /**
     * Registered with the Otto bus in init; both handlers only set shareChangedLiveData to true.
     */
    private val shareEventSubscriber = object {

        @Subscribe
        fun onEvent(shareFileUserNameEvent: ShareEvents.ShareFileUserNameEvent) {
            shareChangedLiveData.value = true
        }

        @Subscribe
        fun onEvent(shareChangedEvent: ShareEvents.ShareChangedEvent) {
            // Only an ended file share sets the flag; starting shares and other kinds of share are
            // ignored.
            if (shareChangedEvent.isFile && !shareChangedEvent.share) {
                shareChangedLiveData.value = true
            }
        }

    }

    init {
        addMeetingListener(meetingStatusEventHandler)
        OttoUtils.getBus().register(shareEventSubscriber)
    }

    override fun onCleared() {
        super.onCleared()
        OttoUtils.getBus().unregister(shareEventSubscriber)
    }

    /**
     * Replaces the helper's whole contents with the room's files; a null result or null list
     * leaves the current list as it is.
     */
    fun refreshShareFiles() {
        MeetingRequestClient.requestShareFiles(roomId, object : MeetingBaseCallback() {

            override fun onSuccess(result: Any?) {
                handleFileList(result as ShareFileListCtoModel?)
            }

            private fun handleFileList(result: ShareFileListCtoModel?) {
                super.onSuccess(result)
                result?.let { data ->
                    data.list?.let {
                        uploadFileDataHelper.setAllFiles(it)
                    }
                }
            }
        })
    }

    /**
     * The selector service is looked up by its "selector" key and cast; the picked document's id
     * and name go to addShareFile.
     */
    fun selectFileToShare(activity: Activity) {
        (ServiceLocator.getInstance().getService("selector") as ISelectorService)
            .selectDocumentation(
                activity,
                ResourceUtils.getString(R.string.meeting_share_select_file_title)
            ) { fileId: String, fileName: String? ->

                addShareFile(fileId, fileName)
            }
    }

    /**
     * The server's returned model goes to the front of its own-file group through updateFile; a
     * null result changes nothing.
     */
    private fun addShareFile(fileId: String, fileName: String?) {
        MeetingRequestClient.requestAddShareFile(roomId, fileId, fileName, object : MeetingBaseCallback() {
            override fun onSuccess(result: Any?) {
                handleAddedFile(result as ShareFileCtoModel?)
            }

            private fun handleAddedFile(result: ShareFileCtoModel?) {
                super.onSuccess(result)
                result?.let { uploadFileDataHelper.updateFile(it) }
            }
        })
    }

    /**
     * Does nothing without a local device helper or if connecting fails; on success the file id is
     * stored as pending in shareState before startShare is called.
     */
    fun requestDeviceShare(shareFileCtoModel: ShareFileCtoModel) {
        val deviceConnectHelper = MeetingHelper.getInstance().getLocalDeviceHelper() ?: return
        deviceConnectHelper.connect {
            if (it) {
                MeetingStateManager.getInstance().shareState.pendingShareFileId = shareFileCtoModel.id
                MeetingHelper.getInstance().startShare()
            }
        }
    }

    /**
     * Only successfully converted files can be shared; the branch then depends on what shareState
     * says is shared now.
     */
    fun onShareClicked(shareFileCtoModel: ShareFileCtoModel) {
        if (!shareFileCtoModel.isSuccess) {
            return
        }
        val meetingStatus = MeetingStateManager.getInstance().shareState
        when {
            // This file is already the shared one: the sharer sends the share request again,
            // anyone else gets a tip naming the sharer.
            meetingStatus.shareFileId == shareFileCtoModel.id -> {
                if (UserUtils.isCurrentMe(meetingStatus.shareUserId)) {
                    shareFile(shareFileCtoModel)
                } else {
                    getTipLiveData().value = ResourceUtils.formatString(
                        R.string.meeting_file_format_toast_share,
                        meetingStatus.shareUserName
                    )
                }
            }
            // Something else is being shared: if it is mine the file waits in pendingShareLiveData
            // for the UI; otherwise a toast names the sharer.
            meetingStatus.isSharing() -> {
                if (UserUtils.isCurrentMe(meetingStatus.shareUserId)) {
                    pendingShareLiveData.value = shareFileCtoModel
                } else {
                    toastLiveData.value = ResourceUtils.formatString(
                        R.string.meeting_file_share_dialog_no_tip,
                        meetingStatus.shareUserName
                    )
                }
            }
            else -> {
                val deviceConnectHelper = MeetingHelper.getInstance().getLocalDeviceHelper()
                // Blocks only in host mode with a device helper that is not connected; without a
                // device helper the file is shared directly.
                if (deviceConnectHelper != null
                    && getMeetingCtoModel().isHostMode
                    && !deviceConnectHelper.isConnected
                ) {
                    //还没共享任何内容，但还未连上设备，不能直接启动，必须等待连上设备。
                    if (deviceConnectHelper.isConnecting()) {
                        getTipLiveData().value = ResourceUtils.getString(R.string.meeting_toast_wait_for_host)
                    } else {
                        // Not even connecting yet, so the file is handed to the UI through
                        // pendingOpenLiveData instead of being shared.
                        pendingOpenLiveData.value = shareFileCtoModel
                    }
                } else {
                    shareFile(shareFileCtoModel)
                }
            }
        }
    }

    /**
     * ShareFileCallback keeps the model and this ViewModel so it can mark the sharer and set the
     * finish flag on success.
     */
    fun shareFile(shareFileCtoModel: ShareFileCtoModel) {
        MeetingRequestClient.requestShareFile(roomId, shareFileCtoModel.id,
            ShareFileCallback(shareFileCtoModel, this)
        )
    }

    /**
     * Requires a non-null fileId (!! throws otherwise); the same source document is added again
     * through addShareFile.
     */
    fun addShareFileById(shareFileCtoModel: ShareFileCtoModel) {
        addShareFile(shareFileCtoModel.fileId!!, shareFileCtoModel.fileName)
    }

    /**
     * Acts only when this file is the one being shared; the message wording differs for my own
     * share and another user's.
     */
    fun confirmStopShare(shareFileCtoModel: ShareFileCtoModel) {
        val stateEntity = MeetingStateManager.getInstance().shareState
        if (stateEntity.shareFileId == shareFileCtoModel.id) {
            val message = if (UserUtils.isCurrentMe(stateEntity.shareUserId)) {
                ResourceUtils.formatStringRes(
                    R.string.meeting_dialog_stop_share_format_title,
                    R.string.meeting_share_file
                )
            } else {
                ResourceUtils.formatString(
                    R.string.meeting_dialog_stop_other_share_title,
                    stateEntity.shareUserName,
                    ResourceUtils.getString(R.string.meeting_share_file)
                )
            }
            stopShareDialogLiveData.value = Pair(shareFileCtoModel, message)
        }
    }

    /**
     * Sends the stop request only for the currently shared file; StopShareCallback adds nothing
     * beyond its parent's onFinished.
     */
    @Suppress("unused")
    fun stopShare(shareFileCtoModel: ShareFileCtoModel) {
        val stateEntity = MeetingStateManager.getInstance().shareState
        if (stateEntity.shareFileId == shareFileCtoModel.id) {
            MeetingRequestClient.requestStopShareFile(
                roomId,
                shareFileCtoModel.id,
                StopShareCallback()
            )
        }
    }

    /**
     * First step of a two-step delete: the file is only published for confirmation.
     */
    fun requestDelete(shareFileCtoModel: ShareFileCtoModel) {
        if (isFileSharing(shareFileCtoModel)) {
            return
        }

        pendingDeleteLiveData.value = shareFileCtoModel
    }
    fun deleteShareFile(shareFileCtoModel: ShareFileCtoModel) {
        // Sharing state is checked again, because it can change while the confirmation is showing.
        if (isFileSharing(shareFileCtoModel)) {
            return
        }
        MeetingRequestClient.requestDeleteShareFile(roomId, shareFileCtoModel.id, object : MeetingBaseCallback() {

            override fun onSuccess(result: Any?) {
                onDeleteSucceeded(result as String?)
            }

            private fun onDeleteSucceeded(result: String?) {
                super.onSuccess(result)
                // Removed locally by id once the server confirms, just as onShareFileDeleted does
                // for deletions reported by the meeting.
                uploadFileDataHelper.delete(shareFileCtoModel.id)
            }
        })
    }

    /**
     * Returns true and shows a tip naming the current sharer when the file is being shared, so
     * callers stop there.
     */
    private fun isFileSharing(model: ShareFileCtoModel): Boolean {
        //共享中的文件，不能删除。
        if (MeetingStateManager.getInstance().isSharingFile(model.id)) {
            getTipLiveData().value = ResourceUtils.formatString(
                R.string.meeting_file_format_toast_delete,
                MeetingStateManager.getInstance().shareState.shareUserName
            )

            return true
        }
        return false
    }

    class StopShareCallback : MeetingRequestCallback() {

        override fun onFinished() {
            super.onFinished()
        }

    }

    /**
     * A nested, non-inner class, so it reaches the ViewModel only through the reference passed in.
     */
    class ShareFileCallback(
        private val shareFileCtoModel: ShareFileCtoModel,
        private val viewModel: ShareFileListViewModel
    ) : MeetingErrorCallback() {

        override fun onSuccess(result: Any?) {
            onShareSucceeded(result as String?)
        }

        protected fun onShareSucceeded(result: String?) {
            super.onSuccess(result)
            // The model is stamped with my user id before it is posted, so subscribers see me as
            // the sharer; the finish flag is set after that.
            shareFileCtoModel.shareUserId = MeetingHelper.getInstance().getMyUserId()
            ShareEvents.postFileShared(shareFileCtoModel)
            viewModel.getFinishLiveData().value = true
        }

        override fun handleError(e: NetworkException): Boolean {
            // For these two error codes the server's message is shown as a toast and the error
            // counts as handled; other errors go to the parent's handling.
            if (e.errorCode == 6000003
                || e.errorCode == 6000011
            ) {
                viewModel.toastLiveData.value = e.errorMessage
                return true
            }
            return super.handleError(e)
        }
    }
}
