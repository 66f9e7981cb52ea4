/*
 * Reports a foreign key violation and records the property involved, which can be read from an XML
 * error element.
 */
package com.solnonia.vtlib.error;

import org.w3c.dom.Element;

public class ForeignKeyViolationException extends ServiceException {

    private final String propertyName;

    /**
     * The arguments are message first, then property name, which is the reverse of
     * InvalidPropertyException's constructor.
     */
    public ForeignKeyViolationException(String message, String propertyName) {
        super(ErrorCode.ForeignKeyViolation, message);
        this.propertyName = propertyName;
    }

    /**
     * Takes the text of the first PropertyName descendant, so a non-null element must contain at
     * least one; otherwise item(0) is null and the text lookup throws a NullPointerException.
     */
    public static ServiceException fromElement(Element element, String message) {
        if (element != null) {
            String propertyName = element.getElementsByTagName("PropertyName").item(0).getTextContent();
            return new ForeignKeyViolationException(message, propertyName);
        }

        return new ForeignKeyViolationException(null, null);
    }
}
