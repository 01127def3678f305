// Stand-in for ZendriveSettingsCallback of the Zendrive SDK, an outside SDK that can't be had:
// a plain stand-in written for this project's callers.
package com.zendrive.sdk;

/** Receives Zendrive's view of the device settings. */
public interface ZendriveSettingsCallback {
    /**
     * Called with the settings.
     *
     * @param settings the settings
     */
    void onComplete(ZendriveSettings settings);
}
