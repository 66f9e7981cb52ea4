/*
 * Reports an invalid property and records its name, which can be read from an XML error element.
 */
package com.solnonia.vtlib.error;

import org.w3c.dom.Element;

public class InvalidPropertyException extends ServiceException {

    private final String propertyName;

    /**
     * The property name comes before the message here, unlike ForeignKeyViolationException.
     */
    public InvalidPropertyException(String propertyName, String message) {
        super(ErrorCode.InvalidProperty, message);
        this.propertyName = propertyName;
    }

    /**
     * A non-null element must contain a PropertyName descendant, because the first match's text is
     * read without checking that it exists.
     */
    public static ServiceException fromElement(Element element, String message) {
        if (element != null) {
            String propertyName = element.getElementsByTagName("PropertyName").item(0).getTextContent();
            return new InvalidPropertyException(propertyName, message);
        }

        return new InvalidPropertyException(null, null);
    }
}
