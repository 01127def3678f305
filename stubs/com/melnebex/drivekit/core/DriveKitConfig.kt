/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.core

/**
 * The API key and user that DriveKit runs with; null until set.
 */
data class DriveKitConfig(val apiKey: String?, val userId: String?)
