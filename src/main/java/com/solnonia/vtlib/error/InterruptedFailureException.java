/*
 * Wraps a failure and its cause under the InterruptedError code.
 */
package com.solnonia.vtlib.error;

public class InterruptedFailureException extends ServiceException {

    public InterruptedFailureException(String message, Throwable throwable) {
        super(ErrorCode.InterruptedError, message, throwable);
    }
}
