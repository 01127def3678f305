// Stand-in for ZendriveDriverAttributes of the Zendrive SDK, an outside SDK that can't be had:
// a plain stand-in written for this project's callers.
package com.zendrive.sdk;

/** Descriptive attributes of a driver. */
public class ZendriveDriverAttributes {
    private String alias;

    /** @param alias the driver's display name */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** @return the driver's display name, or null when not set */
    public String getAlias() {
        return alias;
    }
}
