package com.meltaro.sdk.metadata.appinfo

import com.google.gson.annotations.SerializedName

data class AppInfoPayload(
    /**
     * The SDK's public display version name. e.g. "1.2.3"
     */
    @SerializedName("versionString")
    val versionString: String,

    /**
     * The SDK's internal version code, as a string.
     */
    @SerializedName("versionCode")
    val versionCode: String,

    /**
     * The OS of the device the SDK is running on.
     */
    @SerializedName("os")
    val os: String,

    /**
     * The client platform, e.g. `"android"`.
     */
    @SerializedName("client")
    val client: String,

    /**
     * The app ID. On Android, this will be the app's package name.
     */
    @SerializedName("identifier")
    val identifier: String,

    /**
     * @see DeviceInfoRepository.deviceModel
     */
    @SerializedName("model")
    val deviceModel: String,

    /**
     * @see DeviceInfoRepository.osAPIVersion
     */
    @SerializedName("osApiVersion")
    val osApiVersion: Int,

    /**
     * @see DeviceInfoRepository.dstAdjGMTOffsetMillis
     */
    @SerializedName("dstAdjGMTOffsetMillis")
    val dstAdjGMTOffsetMillis: Int,

    /**
     * @see DeviceInfoRepository.deviceManufacturer
     */
    @SerializedName("manufacturer")
    val manufacturer: String
)
