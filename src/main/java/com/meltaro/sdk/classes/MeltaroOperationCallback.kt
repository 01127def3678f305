package com.meltaro.sdk.classes

/**
 * Receives the result of an SDK operation.
 */
fun interface MeltaroOperationCallback {
    /**
     * A fun interface, so Java and Kotlin callers can pass a lambda.
     */
    fun onCompletion(result: MeltaroOperationResult)
}
