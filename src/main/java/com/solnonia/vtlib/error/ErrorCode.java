/*
 * Maps each named service error to a fixed numeric code and resolves numbers back to names. A code
 * read from elsewhere goes through fromCode, and ServiceException.create then uses the resulting
 * constant to pick which exception subclass to build. Most codes are unique, but 11000 appears
 * twice, so lookup order decides which name a number maps to.
 */
package com.solnonia.vtlib.error;

public enum ErrorCode {
    XmlParsingException(400),
    ParsingException(410),
    InternalError(500),
    InvalidObject(1000),
    ConstraintViolation(1001),
    DataIntegrityViolation(1002),
    ForeignKeyViolation(1003),
    UniqueConstraintViolation(1004),
    InvalidProperty(1005),
    /**
     * This shares 11000 with UserNotLoggedIn and is declared first, so fromCode(11000) returns
     * InvalidOperation and never UserNotLoggedIn.
     */
    InvalidOperation(11000),
    InvalidRule(1100),
    InvalidParameterValue(1101),
    InvalidParameterType(1102),
    QueryTimeout(1200),
    InvalidModule(1300),
    InvalidName(2000),
    ObjectNotFound(3000),
    ObjectFound(3100),
    InvalidId(4000),
    CreateError(5000),
    CreateErrorNoClassDefFound(5001),
    AccountCreationError(5010),
    MultipleObjectsFound(6000),
    ParameterRequired(7000),
    AccessDenied(8000),
    InvalidFunctionCall(9000),
    InvalidAccount(10000),
    UserNotLoggedIn(11000),
    UserNotFound(11001),
    UnsupportedOperation(12000),
    SessionTimeout(13000),
    AuthenticationError(13100),
    EulaNotAcceptedError(13200),
    EmailNotVerified(13300),
    DashboardOutOfDate(14000),
    CommunicationError(15000),
    InvalidVerificationToken(16000),
    InvalidVisibilitySet(17000),
    NoValidVisibilitySet(18000),
    GeocodingError(19000),
    Timeout(19100),
    ExecutionError(19101),
    InterruptedError(19102),
    BatchApplicationError(19200),
    SqlError(19201);

    private int defaultCode = 500;
    private int code;

    private ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code matches. Any
     * unmatched number falls back to InternalError, so fromCode(999) yields InternalError (500)
     * rather than null or an exception.
     */
    public static ErrorCode fromCode(int code) {
        for (ErrorCode errorCode : ErrorCode.values()) {
            if (errorCode.getCode() == code) {
                return errorCode;
            }
        }
        return InternalError;
    }

}
