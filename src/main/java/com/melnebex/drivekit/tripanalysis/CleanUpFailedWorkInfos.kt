/*
 * Prunes stored work tags whose WorkManager jobs ended badly or no longer exist. Tags are read on
 * the IO dispatcher, and each tag's work infos are then awaited there too. A tag is removed from
 * WorkTags when it has no work left or when any of its work is failed, blocked or cancelled. An
 * exception for one tag is swallowed, so the loop goes on with the next tag.
 */
package com.melnebex.drivekit.tripanalysis

import androidx.work.WorkInfo

import com.melnebex.drivekit.core.utils.DKWorkManager
import com.melnebex.drivekit.tripanalysis.networking.WorkTags
import com.melnebex.drivekit.tripanalysis.networking.getWorkTags

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun cleanUpFailedWorkInfos() {
    withContext(Dispatchers.IO) {
        getWorkTags()
    }?.let { tags ->
        if (tags.isNotEmpty()) {
            for (tag in tags) {
                val infosPerTag = DKWorkManager.get().getWorkInfosByTag(tag)
                try {
                    val workInfos = withContext(Dispatchers.IO) {
                        awaitWorkInfos(infosPerTag)
                    }
                    var hasFailed = false
                    if (workInfos.isNotEmpty()) {
                        workInfos.forEach {
                            // One bad entry is enough, so a tag with [SUCCEEDED, CANCELLED] is
                            // still removed.
                            if (it.state == WorkInfo.State.FAILED || it.state == WorkInfo.State.BLOCKED || it.state == WorkInfo.State.CANCELLED) {
                                hasFailed = true
                            }
                        }
                    }else {
                        WorkTags.remove(tag)
                        continue
                    }

                    if (hasFailed) WorkTags.remove(tag)
                } catch (e: Exception) {
                    //nothing to do here
                }
            }
        }
    }
}
