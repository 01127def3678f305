/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.core.networking

/**
 * Why a request to DriveKit's servers failed.
 */
enum class RequestError {
    UNAUTHENTICATED,
    NO_NETWORK,
    FORBIDDEN,
    SERVER_ERROR,
    CLIENT_ERROR,
    UNKNOWN_ERROR,
    LIMIT_REACHED
}
