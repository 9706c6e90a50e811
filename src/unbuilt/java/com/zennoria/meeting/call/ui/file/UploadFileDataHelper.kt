/*
 * Sorts share files into five lists by conversion state and by whether the current user uploaded
 * them, and after each change sends their concatenation to the listener. Every mutation runs its
 * body through BaseDataHelper's execute with its argument. Another user's failed files are never
 * kept.
 */
package com.zennoria.meeting.call.ui.file

import com.common.UserUtils
import com.zennoria.meeting.call.helper.BaseDataHelper

/**
 * description ： 处理共享文件列表的数据，分类，并及时更新。
 */
class UploadFileDataHelper : BaseDataHelper("UploadFileDataHelper") {

    var listener: FileDataListener? = null

    /**
     * 自己上传的失败文件。
     */
    private val failedSelfList = mutableListOf<ShareFileCtoModel>()

    /**
     * 转换中的文件。
     */
    private val convertingSelfList = mutableListOf<ShareFileCtoModel>()

    /**
     * 已准备好的文件。
     */
    private val successSelfList = mutableListOf<ShareFileCtoModel>()


    /**
     * 其它人上传，转换中的文件。
     */
    private val convertingOtherList = mutableListOf<ShareFileCtoModel>()
    /**
     * 其它人上传，准备好的文件。
     */
    private val successOtherList = mutableListOf<ShareFileCtoModel>()


    /**
     * A full replace: every list is cleared, then each model goes to the first state that matches,
     * in the order converting, success, fail. For example, [A mine converting, B other failed]
     * keeps only A; a model in none of the states is dropped.
     */
    fun setAllFiles(allList: List<ShareFileCtoModel>) {
        execute(allList) { list ->
            failedSelfList.clear()
            convertingSelfList.clear()
            successSelfList.clear()
            convertingOtherList.clear()
            successOtherList.clear()
            list.forEach { model ->
                if (model.isConverting) {
                    if (UserUtils.isCurrentMe(model.userId)) {
                        convertingSelfList.add(model)
                    } else {
                        convertingOtherList.add(model)
                    }
                } else if (model.isSuccess) {
                    if (UserUtils.isCurrentMe(model.userId)) {
                        successSelfList.add(model)
                    } else {
                        successOtherList.add(model)
                    }
                } else if (model.isFail) {
                    if (UserUtils.isCurrentMe(model.userId)) {
                        failedSelfList.add(model)
                    }
                }
            }

            notifyChanged()
        }
    }

    /**
     * A probe model is built from the id, so removal depends on ShareFileCtoModel's equals
     * matching it to the stored entry; the || chain stops at the first list that held it, and the
     * listener is notified only when something was removed.
     */
    fun delete(bizId: String) {
        execute(bizId) {
            val model = ShareFileCtoModel(bizId)
            if (failedSelfList.remove(model)
                || convertingSelfList.remove(model)
                || successSelfList.remove(model)
                || convertingOtherList.remove(model)
                || successOtherList.remove(model)
            ) {
                notifyChanged()
            }
        }
    }

    /**
     *  删除shareFileCtoModel，并添加新的model.
     */
    fun updateFile(shareFileCtoModel: ShareFileCtoModel) {
        // Only the three own-file lists are searched for the old model; the new one goes to the
        // front of its state group, so a freshly added file shows first there.
        execute(shareFileCtoModel) { model ->
            failedSelfList.remove(shareFileCtoModel)
            convertingSelfList.remove(shareFileCtoModel)
            successSelfList.remove(shareFileCtoModel)

            if (model.isFail) {
                failedSelfList.add(0, model)
            } else if (model.isConverting) {
                convertingSelfList.add(0, model)
            } else if (model.isSuccess) {
                successSelfList.add(0, model)
            }
            notifyChanged()
        }
    }

    /**
     * A fresh list is built on each call, so the listener never gets the helper's internal lists.
     */
    private fun notifyChanged() {
        listener?.onChanged(
            mutableListOf<ShareFileCtoModel>()
                .also {
                    it.addAll(failedSelfList)
                    it.addAll(convertingSelfList)
                    it.addAll(successSelfList)
                    it.addAll(convertingOtherList)
                    it.addAll(successOtherList)
                }
        )
    }

}
