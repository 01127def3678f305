// Stand-in for ZendriveOperationCallback of the Zendrive SDK, an outside SDK that can't be had:
// a plain stand-in written for this project's callers.
package com.zendrive.sdk;

/** Receives the outcome of a Zendrive operation. */
public interface ZendriveOperationCallback {
    /**
     * Called when the operation completes.
     *
     * @param result the outcome
     */
    void onCompletion(ZendriveOperationResult result);
}
