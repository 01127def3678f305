package com.meltaro.sdk

/**
 * The app's way to the SDK's single instance.
 */
object Meltaro : MeltaroSDK by MeltaroSDKImpl()
