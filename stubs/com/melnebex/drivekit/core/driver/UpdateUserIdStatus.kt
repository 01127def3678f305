/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.core.driver

/**
 * The outcome of changing the user id.
 */
enum class UpdateUserIdStatus {
    UPDATED,
    FAILED_TO_UPDATE
}
