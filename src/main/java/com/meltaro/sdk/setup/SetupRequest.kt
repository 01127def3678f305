/*
 * Holds the JSON body of the setup call under snake-case Gson names, built from the app's
 * configuration.
 */
package com.meltaro.sdk.setup

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.meltaro.sdk.classes.MeltaroConfiguration
import com.meltaro.sdk.metadata.appinfo.AppInfoPayload

/**
 * Body of the backend's setup call.
 */
internal data class SetupRequest(
    @SerializedName("driver_id")
    val driverId: String,
    @SerializedName("first_name")
    val firstName: String,
    @SerializedName("last_name")
    val lastName: String,
    @SerializedName("email")
    val email: String?,
    @SerializedName("phone")
    val phone: String?,
    @SerializedName("app_info")
    val appInfo: AppInfoPayload,
    @SerializedName("metadata_key")
    val metadataKey: String?
) {
    companion object Convertor {
        /**
         * Copies the driver id and the attributes' name, email and phone out of the configuration.
         * Email, phone and metadataKey may be null, and Gson leaves nulls out of the JSON by
         * default.
         */
        fun fromMeltaroConfiguration(
            context: Context,
            meltaroConfiguration: MeltaroConfiguration,
            appInfoPayload: AppInfoPayload,
            metadataKey: String?
        ): SetupRequest {
            val attributes = meltaroConfiguration.meltaroDriverAttributes
            // The attribute phoneNumber is sent under the name phone.
            return SetupRequest(
                driverId = meltaroConfiguration.driverId,
                firstName = attributes.firstName,
                lastName = attributes.lastName,
                email = attributes.email,
                phone = attributes.phoneNumber,
                appInfo = appInfoPayload,
                metadataKey = metadataKey
            )
        }
    }
}
