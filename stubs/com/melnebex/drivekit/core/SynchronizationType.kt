/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.core

/**
 * DEFAULT asks for fresh data, CACHE is content with what is kept locally.
 */
enum class SynchronizationType {
    DEFAULT,
    CACHE
}
