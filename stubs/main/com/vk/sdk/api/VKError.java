// Stand-in for the VK SDK's VKError: a failed login or API call (apiError holds VK's own error code).
package com.vk.sdk.api;

public class VKError {
    public static final int VK_API_ERROR = -101;
    public static final int VK_CANCELED = -102;
    public static final int VK_JSON_FAILED = -104;

    public int errorCode;
    public String errorMessage;
    public VKError apiError;
    public Exception httpError;

    public VKError(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * An API error as VK reports it: VK_API_ERROR wrapping VK's error code and message.
     */
    public static VKError api(int code, String message) {
        VKError error = new VKError(VK_API_ERROR);
        error.apiError = new VKError(code);
        error.apiError.errorMessage = message;
        error.errorMessage = message;
        return error;
    }

    @Override
    public String toString() {
        return "VKError (" + errorCode + ", " + errorMessage + ")" + (apiError != null ? " api " + apiError : "");
    }
}
