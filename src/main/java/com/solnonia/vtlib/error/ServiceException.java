/*
 * Unchecked base exception that carries an ErrorCode along with a message and/or a cause. Its
 * create factory turns a code, a message and an optional XML error element into the matching
 * subclass, so callers that parse a service error reply get a typed exception to throw or catch.
 */
package com.solnonia.vtlib.error;

import org.w3c.dom.Element;

/**
 * Signals a problem with a service.
 */
public class ServiceException extends RuntimeException {

    /**
     * Set once by every constructor and never changed afterwards.
     */
    private ErrorCode errorCode;

    public ServiceException(ErrorCode code, String internalMessage) {
        super(internalMessage);
        this.errorCode = code;
    }

    public ServiceException(ErrorCode code, Throwable cause) {
        super(cause);
        this.errorCode = code;
    }

    public ServiceException(ErrorCode code, String internalMessage, Throwable cause) {
        super(internalMessage, cause);
        this.errorCode = code;
    }

    /**
     * Returns the error code
     */
    public ErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * Five codes map to dedicated subclasses, some of which read extra details from the element;
     * any other code gives a plain ServiceException with the message. For example,
     * create(ObjectNotFound, "x", null) returns an ObjectNotFoundException with message "x" and an
     * empty type.
     */
    public static ServiceException create(ErrorCode code, String msg, Element element) {
        switch (code) {
            case UniqueConstraintViolation:
                return UniqueConstraintViolationException.fromElement(element, msg);
            case ObjectNotFound:
                return ObjectNotFoundException.fromElement(element, msg);
            case ForeignKeyViolation:
                return ForeignKeyViolationException.fromElement(element, msg);
            case InvalidOperation:
                return new InvalidOperationException(msg);
            case InvalidProperty:
                return InvalidPropertyException.fromElement(element, msg);
            default:
                return new ServiceException(code, msg);
        }

    }
}
