// Stand-in for ZendriveDriveDetectionMode of the Zendrive SDK, an outside SDK that can't be had:
// a plain stand-in written for this project's callers.
package com.zendrive.sdk;

/** How Zendrive detects drives. */
public enum ZendriveDriveDetectionMode {
    /** Drives are recorded only within insurance periods. */
    INSURANCE
}
