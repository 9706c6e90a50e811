/*
 * Computes a DiffUtil result between the previously submitted share-file list and a new one, and
 * hands both to the base adapter's submitDiff as an Entity.
 */
package com.zennoria.meeting.call.ui.file

import androidx.recyclerview.widget.DiffUtil
import com.zennoria.meeting.call.ui.main.BaseShareFileAdapter

class ShareFileListAdapter : BaseShareFileAdapter<ShareFileListAdapter.Entity>() {

    private var oldModels: List<ShareFileCtoModel> = ArrayList()

    fun submitModels(newModels: List<ShareFileCtoModel>) {
        submitDiff { emitter ->
            val diffResult = DiffUtil.calculateDiff(FileDiffCallback(oldModels, newModels))
            // Stored before emitting, so the next submitModels diffs against this list.
            oldModels = newModels

            emitter.onNext(Entity(newModels, diffResult))
            emitter.onComplete()
        }
    }

    data class Entity(
        val shareFileCtoModels: List<ShareFileCtoModel>,
        val diffResult: DiffUtil.DiffResult
    )

}
