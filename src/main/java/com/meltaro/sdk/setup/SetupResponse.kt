package com.meltaro.sdk.setup

import com.google.gson.annotations.SerializedName

/**
 * The backend's answer to setup: the providers to run, the company and the driver's login.
 */
internal data class SetupResponse(
    @SerializedName("telematics_providers")
    val telematicsProviders: TelematicsProviders,
    @SerializedName("company_info")
    val companyInfo: CompanyInfo?,
    @SerializedName("user_info")
    val userInfo: UserInfo?
) {
    /**
     * A provider missing from the answer is null.
     */
    data class TelematicsProviders(
        @SerializedName("melnebex")
        val melneBex: TelematicsProvider?,
        @SerializedName("zendrive")
        val zendrive: TelematicsProvider?
    )

    /**
     * enabled and sdk_key are separate fields, so an enabled provider may still lack a key.
     */
    data class TelematicsProvider(
        @SerializedName("enabled")
        val enabled: Boolean,
        @SerializedName("sdk_key")
        val sdkKey: String?
    )

    /**
     * fm_sdk_key may be missing from the answer.
     */
    data class CompanyInfo(
        @SerializedName("fm_sdk_key")
        val fmSdkKey: String?
    )

    /**
     * Either field may be missing from the answer, so both are nullable.
     */
    data class UserInfo(
        @SerializedName("login_token")
        val loginToken: String?,
        @SerializedName("user_id")
        val userId: String?
    )
}
