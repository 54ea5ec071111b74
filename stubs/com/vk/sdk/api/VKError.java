// Stand-in for VK SDK 1.x (com.vk.sdk), whose served build needs the support library: an error of a VK operation.
package com.vk.sdk.api;

public class VKError {
    public static final int VK_API_ERROR = -101;
    public static final int VK_CANCELED = -102;
    public static final int VK_REQUEST_NOT_PREPARED = -103;

    public final int errorCode;
    public String errorMessage;

    public VKError(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "VKError " + errorCode + (errorMessage != null ? ": " + errorMessage : "");
    }
}
