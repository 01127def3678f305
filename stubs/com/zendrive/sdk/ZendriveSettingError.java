// Stand-in for ZendriveSettingError of the Zendrive SDK, an outside SDK that can't be had:
// a plain stand-in written for this project's callers.
package com.zendrive.sdk;

/** One settings issue that keeps Zendrive from working fully. */
public class ZendriveSettingError {
    private final ZendriveIssueType type;

    /** @param type the kind of issue */
    public ZendriveSettingError(ZendriveIssueType type) {
        this.type = type;
    }

    /** @return the kind of issue */
    public ZendriveIssueType getType() {
        return type;
    }
}
