package com.solnonia.vtlib.error;

/**
 * Thrown when an error occurs creating an account.
 */
public class AccountCreationException extends ServiceException {

    /**
     * Always tagged AccountCreationError (5010); the cause is kept for the trace.
     */
    public AccountCreationException(String message, Throwable throwable) {
        super(ErrorCode.AccountCreationError, message, throwable);
    }
}
