/*
 * Wraps the single message text returned by a successful response.
 */
package com.melnebex.drivekit.networking.utils

data class OkResponse(val message: String)
