/*
 * Carries a failed response's numeric status, description, error key and optional argument keys.
 */
package com.melnebex.drivekit.networking.utils

data class ErrorResponse(val status: Int,
                     val errorDescription: String,
                     val errorKey: String,
                     val errorsArgsKeys: String?)
