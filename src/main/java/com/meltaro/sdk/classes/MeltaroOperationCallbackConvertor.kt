/*
 * Adapts an optional public completion callback into the library's callback type. Each library
 * result is converted and delivered on the main thread.
 */
package com.meltaro.sdk.classes

import android.os.Handler
import android.os.Looper

import com.meltaro.sdk.utilities.MeltaroSDKLogger
import com.zendrive.sdk.ZendriveOperationCallback

/**
 * Internal Meltaro convertor of operation callbacks
 */
internal object MeltaroOperationCallbackConvertor {
    internal fun toZendriveObject(meltaroOperationCallback: MeltaroOperationCallback?): ZendriveOperationCallback {
        return ZendriveOperationCallback { result ->
            Handler(Looper.getMainLooper()).post {
                MeltaroSDKLogger.debug("ZendriveSDK: MeltaroOperationCallback result: ${result.isSuccess}")
                // With a null callback, the post and the log still run, and the converted result
                // is dropped.
                meltaroOperationCallback?.onCompletion(MeltaroOperationResultConvertor.fromZendriveResult(result))
            }
        }
    }
}
