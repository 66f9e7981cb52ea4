package com.solnonia.vtlib.error;

public class VtTimeoutException extends ServiceException {

    /**
     * Always tagged Timeout (19100), keeping the underlying cause.
     */
    public VtTimeoutException(String message, Throwable throwable) {
        super(ErrorCode.Timeout, message, throwable);
    }
}
