/*
 * Reports a unique constraint violation, listing the clashing property names and the id of the
 * existing object that holds those values. The details can be read from an XML error element.
 */
package com.solnonia.vtlib.error;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UniqueConstraintViolationException extends ServiceException {

    private final List<String> propertyNames;

    private final int existingObjectId;

    public int getExistingObjectId() {
        return existingObjectId;
    }

    public UniqueConstraintViolationException(String message, List<String> propertyNames, int existingObjectId) {
        super(ErrorCode.UniqueConstraintViolation, message);
        // This is an unmodifiable view of the list that was passed in, so later changes made
        // through the caller's reference still show here.
        this.propertyNames = Collections.unmodifiableList(propertyNames);
        this.existingObjectId = existingObjectId;
    }

    public static UniqueConstraintViolationException fromElement(Element element, String message) {

        if (element != null) {

            List<String> properties = new ArrayList<>();
            // The first ExistingObjectId node must be present and hold an integer, or this throws
            // a NullPointerException or a NumberFormatException.
            int objectId = Integer.parseInt(element.getElementsByTagName("ExistingObjectId").item(0).getTextContent());

            // Every PropertyName descendant is collected in document order, so with two nodes
            // named a and b the list becomes [a, b].
            NodeList propertyItems = element.getElementsByTagName("PropertyName");
            for (int i = 0; i < propertyItems.getLength(); i++) {
                properties.add(propertyItems.item(i).getTextContent());
            }

            return new UniqueConstraintViolationException(message, properties, objectId);
        }

        // Without an element the list is empty and the existing id is 0.
        return new UniqueConstraintViolationException(message, new ArrayList<String>(), 0);
    }
}
