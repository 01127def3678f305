/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.tripanalysis.service.recorder

/**
 * The trip recorder's state.
 */
enum class State {
    INACTIVE,
    STARTING,
    RUNNING,
    STOPPING
}
