package com.meltaro.sdk.classes

import com.meltaro.sdk.utilities.MeltaroSDKLogger
import com.zendrive.sdk.ZendriveOperationResult

internal object MeltaroOperationResultConvertor {
    internal fun fromZendriveResult(zendriveOperationResult: ZendriveOperationResult): MeltaroOperationResult {
        MeltaroSDKLogger.debug("MeltaroOperationResult called  from Zendrive")
        return when(zendriveOperationResult.isSuccess) {
            true -> MeltaroOperationResult.Success
            // Both capitalised and lower-case forms of the name are replaced, e.g. "Zendrive not
            // set up" becomes "Meltaro not set up"; other casings pass through unchanged.
            false -> MeltaroOperationResult.Failure(error = MeltaroErrorCode.fromZendriveObject(zendriveOperationResult.errorCode), errorMessage = zendriveOperationResult.errorMessage.replace("Zendrive","Meltaro").replace("zendrive", "meltaro"))
        }
    }
}
