/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.tripanalysis

import androidx.work.WorkInfo
import com.google.common.util.concurrent.ListenableFuture

/**
 * Waits for WorkManager's answer; call it off the main thread.
 */
internal fun awaitWorkInfos(workInfos: ListenableFuture<List<WorkInfo>>): List<WorkInfo> = workInfos.get()
