/*
 * Wraps a failure and its cause under the BatchApplicationError code.
 */
package com.solnonia.vtlib.error;

public class BatchApplicationException extends ServiceException {

    public BatchApplicationException(String message, Throwable throwable) {
        super(ErrorCode.BatchApplicationError, message, throwable);
    }
}
