/*
 * Runs the location, activity, background, battery and notification checks in turn and collects
 * each setting that blocks recording, so an empty list means none does.
 */
package com.meltaro.sdk.melnebex

import android.Manifest
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.PowerManager
import com.meltaro.sdk.classes.MeltaroSettingError

/**
 * The device settings that keep MelneBex DriveKit from recording trips.
 */
internal object MelneBexPermissionsManager {

    /**
     * Errors accumulate in check order. For example, with coarse but not fine location, background
     * location granted, battery optimization on and the other checks passing, the list is
     * PRECISE_LOCATION_DENIED then BATTERY_OPTIMIZATION_ENABLED.
     */
    fun getMelneBexSettings(context: Context): List<MeltaroSettingError> {
        val errors = mutableListOf<MeltaroSettingError>()
        val fineLocation = isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
        val coarseLocation = isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Trips are detected in the background, so location must be allowed all the time.
        val backgroundLocation = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                isGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // Lacking every location grant, or lacking background access, gives only the general
        // denial; the precise-location error appears just when some location is allowed but not
        // fine.
        if (!(fineLocation || coarseLocation) || !backgroundLocation) {
            errors.add(MeltaroSettingError.LOCATION_PERMISSION_DENIED)
        } else if (!fineLocation) {
            errors.add(MeltaroSettingError.PRECISE_LOCATION_DENIED)
        }
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // A disabled GPS provider is read as location mode not being high accuracy.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            errors.add(MeltaroSettingError.LOCATION_MODE_HIGH_ACCURACY_DENIED)
        }
        // Activity recognition is a runtime permission from API 29, so older devices skip this
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            !isGranted(context, Manifest.permission.ACTIVITY_RECOGNITION)) {
            errors.add(MeltaroSettingError.ACTIVITY_RECOGNITION_PERMISSION_DENIED)
        }
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // isBackgroundRestricted exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activityManager.isBackgroundRestricted) {
            errors.add(MeltaroSettingError.BACKGROUND_RESTRICTION_ENABLED)
        }
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (!powerManager.isIgnoringBatteryOptimizations(context.packageName)) {
            errors.add(MeltaroSettingError.BATTERY_OPTIMIZATION_ENABLED)
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (!notificationManager.areNotificationsEnabled()) {
            errors.add(MeltaroSettingError.NOTIFICATIONS_DISABLED)
        }
        return errors
    }

    private fun isGranted(context: Context, permission: String): Boolean =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
