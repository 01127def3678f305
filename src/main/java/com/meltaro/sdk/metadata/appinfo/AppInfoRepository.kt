package com.meltaro.sdk.metadata.appinfo

/**
 * The SDK's and the app's facts that the backend receives at setup.
 */
interface AppInfoRepository {
    fun sdkVersionName(): String

    fun sdkVersionCode(): Int

    /**
     * Sent as app_info in the setup request.
     */
    fun appInfoPayload(): AppInfoPayload
}
