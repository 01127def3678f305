// Stand-in for ZendriveSettings of the Zendrive SDK, an outside SDK that can't be had:
// a plain stand-in written for this project's callers.
package com.zendrive.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The device settings issues that keep Zendrive from working fully. */
public class ZendriveSettings {
    private final List<ZendriveSettingError> errors;

    /** @param errors the issues found */
    public ZendriveSettings(List<ZendriveSettingError> errors) {
        this.errors = Collections.unmodifiableList(new ArrayList<>(errors));
    }

    /** @return the issues found, empty when none */
    public List<ZendriveSettingError> getErrors() {
        return errors;
    }
}
