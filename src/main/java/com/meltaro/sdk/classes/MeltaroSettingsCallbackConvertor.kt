/*
 * Adapts a public settings callback into the library's callback type. Each reported issue becomes
 * a MeltaroSettingError, and the callback runs on the main thread with the resulting list.
 */
package com.meltaro.sdk.classes

import android.os.Handler
import android.os.Looper

import com.zendrive.sdk.ZendriveSettingsCallback

/**
 * Internal Meltaro convertor of settings callbacks
 */
internal object MeltaroSettingsCallbackConvertor {
    internal fun toZendriveObject(meltaroSettingsCallback: MeltaroSettingsCallback): ZendriveSettingsCallback {
        return ZendriveSettingsCallback { result ->
            Handler(Looper.getMainLooper()).post {
                val errors: MutableList<MeltaroSettingError> = arrayListOf()
                // A null result or errors list yields an empty list. Issues keep their order, and
                // repeats such as two Bluetooth issues give two INTERNAL_ERROR entries.
                result?.errors?.forEach{
                    errors.add(MeltaroSettingError.fromInternalObject(it.type))
                }
                meltaroSettingsCallback.onComplete(errors)
            }
        }
    }
}
