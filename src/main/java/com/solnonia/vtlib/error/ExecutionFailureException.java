/*
 * Wraps a failure and its cause under the ExecutionError code.
 */
package com.solnonia.vtlib.error;

public class ExecutionFailureException extends ServiceException {

    public ExecutionFailureException(String message, Throwable throwable) {
        super(ErrorCode.ExecutionError, message, throwable);
    }
}
