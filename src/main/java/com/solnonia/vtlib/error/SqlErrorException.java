/*
 * Reports a SQL failure and appends the row values involved to the exception's message.
 */
package com.solnonia.vtlib.error;

import android.content.ContentValues;

public class SqlErrorException extends ServiceException {

    private final ContentValues values;

    public SqlErrorException(ContentValues values, String message, Throwable throwable) {
        super(ErrorCode.SqlError, message, throwable);
        this.values = values;
    }

    @Override
    public String getMessage() {
        // The values are printed on a new line after the base message, so values must not be null
        // or this throws a NullPointerException.
        return super.getMessage() + "\n" + values.toString();
    }

}
