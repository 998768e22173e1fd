/*
 * Unchecked exception, so callers need not declare it, and each constructor passes its arguments
 * unchanged to the matching RuntimeException constructor.
 */
package com.valroto.seetatech.silentliving.mvp.exceptions;

public class CameraUnavailableException extends RuntimeException {

    public CameraUnavailableException() {
        super();
    }

    public CameraUnavailableException(String message) {
        super(message);
    }

    public CameraUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }

    public CameraUnavailableException(Throwable cause) {
        super(cause);
    }

    /**
     * Exposes the protected RuntimeException form that can turn off suppressed exceptions and
     * stack-trace writing.
     */
    public CameraUnavailableException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
