package com.meltaro.sdk.classes

/**
 * Result of an api operation, either a success or a failure
 */
sealed interface MeltaroOperationResult {
    object Success: MeltaroOperationResult
    /**
     * errorMessage is the underlying message with the vendor name rewritten.
     */
    data class Failure(val error: MeltaroErrorCode, val errorMessage: String): MeltaroOperationResult
}
