// Stand-in for the Huawei HMS Core push SDK (com.huawei.hms, not served by the registries here).
// The error a failed HMS call throws, with its status code.
package com.huawei.hms.common;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
