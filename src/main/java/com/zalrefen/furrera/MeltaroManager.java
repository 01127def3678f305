/*
 * Gives the app static calls to initialize the SDK and set it up for a driver, to start one of
 * three insurance periods and to stop the open one. Every call goes through the SDK's singleton
 * and hands the result to the caller's callback.
 */
package com.zalrefen.furrera;

import android.app.Application;
import android.content.Context;

import com.meltaro.sdk.Meltaro;
import com.meltaro.sdk.classes.MeltaroConfiguration;
import com.meltaro.sdk.classes.MeltaroDriverAttributes;
import com.meltaro.sdk.classes.MeltaroOperationCallback;
import com.meltaro.sdk.classes.MeltaroTripNotification;

import java.util.UUID;

/**
 * The app's calls into the Meltaro SDK. Each period starts with a new tracking id.
 */
public final class MeltaroManager {
    /**
     * The class has only static members, so it is never instantiated.
     */
    private MeltaroManager() {
    }

    /**
     * Initializes the SDK and sets it up for the driver with the app's Meltaro SDK key.
     */
    public static void initializeMeltaroSDK(Context context, String driverId, String firstName, String lastName,
                                            String email, String phone, MeltaroOperationCallback callback) {
        // DriveKit must be initialized before the MelneBex setup.
        Meltaro.INSTANCE.initialize((Application) context.getApplicationContext());
        // The app's SDK key comes from string resources, and the driver's name, email and phone
        // become the driver attributes.
        MeltaroConfiguration configuration = new MeltaroConfiguration(
                context.getString(R.string.meltaro_sdk_key),
                driverId,
                new MeltaroDriverAttributes(firstName, lastName, email, phone));
        // The notification's title and text also come from resources, and its icon is a platform
        // drawable.
        MeltaroTripNotification tripNotification = new MeltaroTripNotification(
                context.getString(R.string.trip_notification_title),
                context.getString(R.string.trip_notification_content),
                android.R.drawable.ic_menu_mylocation);
        // setup runs on this thread only after initialize has returned.
        Meltaro.INSTANCE.setup(context, configuration, tripNotification, callback);
    }

    public static void startInsurancePeriod1(Context context, MeltaroOperationCallback callback) {
        Meltaro.INSTANCE.startDriveWithPeriod1(context, newTrackingId(), callback);
    }

    public static void startInsurancePeriod2(Context context, MeltaroOperationCallback callback) {
        Meltaro.INSTANCE.startDriveWithPeriod2(context, newTrackingId(), callback);
    }

    public static void startInsurancePeriod3(Context context, MeltaroOperationCallback callback) {
        Meltaro.INSTANCE.startDriveWithPeriod3(context, newTrackingId(), callback);
    }

    public static void stopPeriod(Context context, MeltaroOperationCallback callback) {
        Meltaro.INSTANCE.stopPeriod(context, callback);
    }

    /**
     * Each start gets a random UUID string, so two periods sharing an id is practically
     * impossible.
     */
    private static String newTrackingId() {
        return UUID.randomUUID().toString();
    }
}
