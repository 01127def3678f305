/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.core.driver.deletion

/**
 * The outcome of deleting the user's account.
 */
enum class DeleteAccountStatus {
    SUCCESS,
    FAILED_TO_DELETE
}
