// Stand-in for Zendrive of the Zendrive SDK, an outside SDK that can't be had:
// a plain stand-in written for this project's callers.
package com.zendrive.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the SDK: set up, tear down and insurance periods. State is static and
 * synchronized; callbacks run directly on the calling thread and may be null.
 */
public final class Zendrive {
    private static ZendriveConfiguration configuration;
    private static int openPeriod;
    private static String trackingId;

    private Zendrive() {
    }

    /**
     * Sets up the SDK, replacing any earlier configuration.
     *
     * @param context a context
     * @param configuration the sdk key and driver id to use
     * @param callback receives success, INVALID_SDK_KEY or INVALID_DRIVER_ID
     */
    public static synchronized void setup(Context context, ZendriveConfiguration configuration,
            ZendriveOperationCallback callback) {
        if (isEmpty(configuration.getSdkKey())) {
            answer(callback, ZendriveErrorCode.INVALID_SDK_KEY, "Zendrive sdk key is empty");
            return;
        }
        if (isEmpty(configuration.getDriverId())) {
            answer(callback, ZendriveErrorCode.INVALID_DRIVER_ID, "Zendrive driver id is empty");
            return;
        }
        Zendrive.configuration = configuration;
        answer(callback, null, null);
    }

    /**
     * Forgets the setup and any open period; succeeds also when not set up.
     *
     * @param context a context
     * @param callback receives success
     */
    public static synchronized void teardown(Context context, ZendriveOperationCallback callback) {
        configuration = null;
        closePeriod();
        answer(callback, null, null);
    }

    /**
     * Wipes out the SDK's data; only allowed once torn down.
     *
     * @param context a context
     * @param callback receives success, or ZENDRIVE_SDK_NOT_TORN_DOWN while set up
     */
    public static synchronized void wipeOut(Context context, ZendriveOperationCallback callback) {
        if (configuration != null) {
            answer(callback, ZendriveErrorCode.ZENDRIVE_SDK_NOT_TORN_DOWN,
                    "Zendrive SDK must be torn down before wipeOut");
            return;
        }
        answer(callback, null, null);
    }

    /**
     * Opens insurance period 1, replacing any open period.
     *
     * @param context a context
     * @param trackingId the tracking id of the period
     * @param callback receives success, SDK_NOT_SETUP or INVALID_TRACKING_ID
     */
    public static void startDriveWithPeriod1(Context context, String trackingId,
            ZendriveOperationCallback callback) {
        startPeriod(1, trackingId, callback);
    }

    /**
     * Opens insurance period 2, replacing any open period.
     *
     * @param context a context
     * @param trackingId the tracking id of the period
     * @param callback receives success, SDK_NOT_SETUP or INVALID_TRACKING_ID
     */
    public static void startDriveWithPeriod2(Context context, String trackingId,
            ZendriveOperationCallback callback) {
        startPeriod(2, trackingId, callback);
    }

    /**
     * Opens insurance period 3, replacing any open period.
     *
     * @param context a context
     * @param trackingId the tracking id of the period
     * @param callback receives success, SDK_NOT_SETUP or INVALID_TRACKING_ID
     */
    public static void startDriveWithPeriod3(Context context, String trackingId,
            ZendriveOperationCallback callback) {
        startPeriod(3, trackingId, callback);
    }

    /**
     * Closes the open insurance period; none open is fine.
     *
     * @param context a context
     * @param callback receives success or SDK_NOT_SETUP
     */
    public static synchronized void stopPeriod(Context context,
            ZendriveOperationCallback callback) {
        if (configuration == null) {
            answer(callback, ZendriveErrorCode.SDK_NOT_SETUP, "Zendrive SDK not setup");
            return;
        }
        closePeriod();
        answer(callback, null, null);
    }

    /**
     * Reports missing location and activity recognition permissions.
     *
     * @param context the context whose permissions are checked
     * @param callback receives the settings
     */
    public static void getZendriveSettings(Context context, ZendriveSettingsCallback callback) {
        List<ZendriveSettingError> errors = new ArrayList<>();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            errors.add(new ZendriveSettingError(ZendriveIssueType.LOCATION_PERMISSION_DENIED));
        }
        if (Build.VERSION.SDK_INT >= 29
                && context.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION)
                        != PackageManager.PERMISSION_GRANTED) {
            errors.add(new ZendriveSettingError(
                    ZendriveIssueType.ACTIVITY_RECOGNITION_PERMISSION_DENIED));
        }
        if (callback != null) {
            callback.onComplete(new ZendriveSettings(errors));
        }
    }

    private static synchronized void startPeriod(int period, String id,
            ZendriveOperationCallback callback) {
        if (configuration == null) {
            answer(callback, ZendriveErrorCode.SDK_NOT_SETUP, "Zendrive SDK not setup");
            return;
        }
        if (isEmpty(id)) {
            answer(callback, ZendriveErrorCode.INVALID_TRACKING_ID,
                    "Zendrive tracking id is empty");
            return;
        }
        openPeriod = period;
        trackingId = id;
        answer(callback, null, null);
    }

    private static void closePeriod() {
        openPeriod = 0;
        trackingId = null;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static void answer(ZendriveOperationCallback callback, ZendriveErrorCode code,
            String message) {
        if (callback != null) {
            callback.onCompletion(code == null ? ZendriveOperationResult.success()
                    : ZendriveOperationResult.error(code, message));
        }
    }
}
