package com.meltaro.sdk.metadata.fingerprint

/**
 * A device id that the Fingerprinter found.
 */
internal data class DeviceIdResult(val deviceId: String)
