/*
 * Supplies the SDK's fixed version name and code and builds an AppInfoPayload from them. The
 * payload also carries the OS release, the host app's package name, and device fields read through
 * the injected DeviceInfoRepository. Nothing is cached here, so each payload call reads these
 * values again.
 */
package com.meltaro.sdk.metadata.appinfo

import android.content.Context
import android.os.Build
import com.meltaro.sdk.metadata.deviceinfo.DeviceInfoRepository

class AndroidAppInfoRepository(
    private val context: Context,
    private val deviceInfoRepository: DeviceInfoRepository
) : AppInfoRepository {
    companion object {
        const val SDK_VERSION_NAME = "3.0.2"
        private const val SDK_VERSION_CODE = 6
    }
    override fun sdkVersionName(): String {
        return SDK_VERSION_NAME
    }

    override fun sdkVersionCode(): Int {
        return SDK_VERSION_CODE
    }

    override fun appInfoPayload(): AppInfoPayload {
        // versionCode is stored as a string, so 6 becomes "6", and client is always the literal
        // android.
        return AppInfoPayload(
            versionString = SDK_VERSION_NAME,
            versionCode = SDK_VERSION_CODE.toString(),
            os = Build.VERSION.RELEASE,
            client = "android",
            identifier = context.packageName,
            deviceModel = deviceInfoRepository.deviceModel(),
            osApiVersion = deviceInfoRepository.osAPIVersion(),
            dstAdjGMTOffsetMillis = deviceInfoRepository.dstAdjGMTOffsetMillis(),
            manufacturer = deviceInfoRepository.deviceManufacturer()
            )
    }
}
