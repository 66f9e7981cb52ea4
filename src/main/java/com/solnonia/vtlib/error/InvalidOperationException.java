/*
 * Signals an operation rejected under the InvalidOperation code.
 */
package com.solnonia.vtlib.error;

public class InvalidOperationException extends ServiceException {

    public InvalidOperationException(String message) {
        super(ErrorCode.InvalidOperation, message);
    }
}
