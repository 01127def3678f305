/*
 * Reads device details from Build constants, the default Calendar and the sticky battery
 * broadcast, and resolves a device identifier. The identifier is looked up in three tiers: the
 * in-memory field, then the SetupStore, then the fingerprinter, whose callback saves the new id to
 * both. Only the identifier is cached; every other method recomputes on each call.
 */
package com.meltaro.sdk.metadata.deviceinfo

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import com.meltaro.sdk.metadata.fingerprint.DeviceIdResult
import com.meltaro.sdk.metadata.fingerprint.Fingerprinter
import com.meltaro.sdk.metadata.fingerprint.FingerprinterFactory
import com.meltaro.sdk.setup.SetupStore
import com.meltaro.sdk.utilities.MeltaroSDKLogger
import java.util.Calendar
import java.util.concurrent.CountDownLatch

class AndroidDeviceInfoRepository(
    private val context: Context,
    private val setupStore: SetupStore
): DeviceInfoRepository {
    private val fingerPrinter: Fingerprinter = FingerprinterFactory.create(context)

    /**
     * samsung, Google, Huawei, OnePlus etc
     */
    override fun deviceManufacturer(): String = Build.MANUFACTURER

    /**
     * Adds the zone offset and the current DST offset, e.g. UTC+1 in summer: 3600000 + 3600000 =
     * 7200000 ms.
     */
    override fun dstAdjGMTOffsetMillis(): Int {
        val cal = Calendar.getInstance()

        val offset = cal.get(Calendar.ZONE_OFFSET)
        val dstOffset = cal.get(Calendar.DST_OFFSET)
        return offset + dstOffset
    }

    /**
     * Same sum in whole minutes, e.g. 19800000 ms becomes 330.
     */
    override fun timezoneOffset(): Int {
        val cal = Calendar.getInstance()
        val offset = cal.get(Calendar.ZONE_OFFSET)
        val dstOffset = cal.get(Calendar.DST_OFFSET)
        // milliseconds to minutes
        return (offset + dstOffset) / 60000
    }

    override fun deviceModel(): String = Build.MODEL

    override fun osAPIVersion(): Int = Build.VERSION.SDK_INT

    override fun platform(): String = "Android"

    override fun batteryStatus(): BatteryStatus? {
        var charging = false
        var level = -1
        try {
            val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            // A null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
            // registering anything.
            val batteryStatus: Intent? =
                context.registerReceiver(null, filter)

            val status: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
            charging =
                status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
            level = batteryStatus?.let { intent ->
                val lev = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                // Converts the raw level to a percentage, e.g. level 45 of scale 50 gives 90.
                lev * 100 / scale
            } ?: -1
        } catch (e: Exception) {
            // Values set before the failure are kept; otherwise it returns not charging and level
            // -1.
            MeltaroSDKLogger.debug("An error occurred getting battery state")
        }
        return BatteryStatus(charging, level)
    }

    /**
     * Empty means not yet resolved by this instance.
     */
    private var deviceIdentifier = ""

    // Blocks the calling thread until the fingerprinter delivers an id when none is stored yet.
    override fun deviceIdentifier(): String? {
         if(deviceIdentifier.isEmpty()) {
            val storedId = setupStore.getDeviceIdentifier(context)
            if (storedId.isEmpty()) {
                val latch = CountDownLatch(1)
                val deviceIdResultCallback: (DeviceIdResult) -> Unit = { deviceIdResult ->
                    deviceIdentifier = deviceIdResult.deviceId
                    setupStore.storeDeviceIdentifier(context, deviceIdentifier)
                    latch.countDown()
                }

                // The callback sets the field before counting down, so the id returned after await
                // is the fingerprinted one.
                fingerPrinter.getDeviceId(Fingerprinter.Version.V_6, deviceIdResultCallback)
                latch.await()
            } else {
                // Caching the stored id lets later calls skip the store.
                deviceIdentifier = storedId
            }
        }

        return deviceIdentifier
    }
}
