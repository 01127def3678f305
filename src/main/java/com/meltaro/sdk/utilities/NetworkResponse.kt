package com.meltaro.sdk.utilities

/**
 * The outcome of a backend call. Error is also the backend's error body.
 */
internal sealed class NetworkResponse<out T> {
    data class Success<out T>(val data: T) : NetworkResponse<T>()

    /**
     * When the SDK builds an Error itself, errorCode comes from MeltaroErrorCode.
     */
    data class Error(val message: String, val errorCode: Int) : NetworkResponse<Nothing>()
}
