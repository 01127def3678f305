/*
 * Turns a preferences key into the date of the long stored under it, or "-" when that value is 0.
 */
package com.melnebex.drivekit.tripanalysis

import com.melnebex.drivekit.core.DriveKitSharedPreferencesUtils

import java.util.Date

internal class ConstantDateFormatter: (String) -> String {
    companion object {
        val instance = ConstantDateFormatter()
    }

    override fun invoke(constant: String): String {
        val time = DriveKitSharedPreferencesUtils.getLong(constant)
        return if (time == 0L) "-" else Date(time).toString()
    }
}
