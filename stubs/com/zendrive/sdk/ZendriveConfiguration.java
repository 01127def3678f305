// Stand-in for ZendriveConfiguration of the Zendrive SDK, an outside SDK that can't be had:
// a plain stand-in written for this project's callers.
package com.zendrive.sdk;

/** The settings Zendrive is set up with: sdk key, driver id and options. */
public class ZendriveConfiguration {
    private final String sdkKey;
    private final String driverId;
    private ZendriveDriverAttributes driverAttributes;
    private ZendriveDriveDetectionMode driveDetectionMode;

    /**
     * Creates a configuration.
     *
     * @param sdkKey the sdk key
     * @param driverId the driver id
     */
    public ZendriveConfiguration(String sdkKey, String driverId) {
        this.sdkKey = sdkKey;
        this.driverId = driverId;
    }

    /** @return the sdk key */
    public String getSdkKey() {
        return sdkKey;
    }

    /** @return the driver id */
    public String getDriverId() {
        return driverId;
    }

    /** @param driverAttributes the driver's attributes */
    public void setDriverAttributes(ZendriveDriverAttributes driverAttributes) {
        this.driverAttributes = driverAttributes;
    }

    /** @return the driver's attributes, or null when not set */
    public ZendriveDriverAttributes getDriverAttributes() {
        return driverAttributes;
    }

    /** @param driveDetectionMode how drives are detected */
    public void setDriveDetectionMode(ZendriveDriveDetectionMode driveDetectionMode) {
        this.driveDetectionMode = driveDetectionMode;
    }

    /** @return how drives are detected, or null when not set */
    public ZendriveDriveDetectionMode getZendriveDriveDetectionMode() {
        return driveDetectionMode;
    }
}
