/*
 * Builds a Fingerprinter on the application context, not the caller's.
 */
package com.meltaro.sdk.metadata.fingerprint

import android.content.Context

internal object FingerprinterFactory {
    fun create(context: Context): Fingerprinter = Fingerprinter(context.applicationContext)
}
