// Stand-in for ZendriveOperationResult of the Zendrive SDK, an outside SDK that can't be had:
// a plain stand-in written for this project's callers.
package com.zendrive.sdk;

/** The outcome of a Zendrive operation: success, or an error code with a message. */
public class ZendriveOperationResult {
    private final ZendriveErrorCode errorCode;
    private final String errorMessage;

    private ZendriveOperationResult(ZendriveErrorCode errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage == null ? "" : errorMessage;
    }

    /** @return a successful result */
    public static ZendriveOperationResult success() {
        return new ZendriveOperationResult(null, "");
    }

    /**
     * @param errorCode why the operation failed
     * @param errorMessage a description of the failure
     * @return a failed result
     */
    public static ZendriveOperationResult error(ZendriveErrorCode errorCode, String errorMessage) {
        return new ZendriveOperationResult(errorCode, errorMessage);
    }

    /** @return whether the operation succeeded */
    public boolean isSuccess() {
        return errorCode == null;
    }

    /** @return why the operation failed, or null on success */
    public ZendriveErrorCode getErrorCode() {
        return errorCode;
    }

    /** @return a description of the failure; "" on success */
    public String getErrorMessage() {
        return errorMessage;
    }
}
