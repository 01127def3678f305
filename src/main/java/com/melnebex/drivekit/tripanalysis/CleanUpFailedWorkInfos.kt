package com.melnebex.drivekit.tripanalysis

import androidx.work.WorkInfo

import com.melnebex.drivekit.core.utils.DKWorkManager
import com.melnebex.drivekit.tripanalysis.networking.c
import com.melnebex.drivekit.tripanalysis.networking.q

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * For each stored tag, clears the tag when it has no work left or any of its work failed, was
 * blocked or cancelled.
 */
internal suspend fun cleanUpFailedWorkInfos() {
    withContext(Dispatchers.IO) {
        q()
    }?.let { tags ->
        if (tags.isNotEmpty()) {
            for (tag in tags) {
                val infosPerTag = DKWorkManager.get().getWorkInfosByTag(tag)
                try {
                    val foundedError = withContext(Dispatchers.IO) {
                        d(infosPerTag)
                    }
                    var hasFailed = false
                    if (foundedError.isNotEmpty()) {
                        foundedError.forEach {
                            if (it.state == WorkInfo.State.FAILED || it.state == WorkInfo.State.BLOCKED || it.state == WorkInfo.State.CANCELLED) {
                                hasFailed = true
                            }
                        }
                    }else {
                        // No work found under this tag, so it is cleared straight away and the
                        // state scan is skipped.
                        c.a(tag)
                        continue
                    }

                    if (hasFailed) c.a(tag)
                } catch (e: Exception) {
                    //nothing to do here
                }
            }
        }
    }
}
