package com.meltaro.sdk.utilities

import android.util.Log

/**
 * The SDK's log lines, under one tag.
 */
internal object MeltaroSDKLogger {
    /**
     * Every SDK line uses this tag, which DartSide filters on.
     */
    const val TAG = "MeltaroSDK"

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun error(message: String) {
        Log.e(TAG, message)
    }
}
