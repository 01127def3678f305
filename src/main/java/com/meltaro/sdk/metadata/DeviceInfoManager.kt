/*
 * Builds one device-info repository from the context and setup store and hands it to the app-info
 * repository, so both read device data from the same instance. Its two internal entry points
 * return the device identifier and the assembled app-info payload.
 */
package com.meltaro.sdk.metadata

import android.content.Context
import com.meltaro.sdk.metadata.appinfo.AndroidAppInfoRepository
import com.meltaro.sdk.metadata.appinfo.AppInfoPayload
import com.meltaro.sdk.metadata.appinfo.AppInfoRepository
import com.meltaro.sdk.metadata.deviceinfo.AndroidDeviceInfoRepository
import com.meltaro.sdk.metadata.deviceinfo.DeviceInfoRepository
import com.meltaro.sdk.setup.SetupStore

class DeviceInfoManager(val context: Context, val setupStore: SetupStore) {
    private val deviceInfoRepository: DeviceInfoRepository = AndroidDeviceInfoRepository(context, setupStore)
    private val appInfoRepository: AppInfoRepository = AndroidAppInfoRepository(context, deviceInfoRepository)

    /**
     * The first call can block while the identifier is fingerprinted; later calls return the
     * cached value.
     */
    internal fun getDeviceId() = deviceInfoRepository.deviceIdentifier()

    internal fun createAppInfoPayload(): AppInfoPayload {
        return appInfoRepository.appInfoPayload()
    }
}
