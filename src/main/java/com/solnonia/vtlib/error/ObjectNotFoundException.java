/*
 * Reports a missing object under the ObjectNotFound code, optionally naming the object's type as
 * taken from an XML error element. When no type is known, the type is an empty string rather than
 * null.
 */
package com.solnonia.vtlib.error;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ObjectNotFoundException extends ServiceException {

    private final String objectType;

    public ObjectNotFoundException(String message) {
        super(ErrorCode.ObjectNotFound, message);
        this.objectType = "";
    }

    public ObjectNotFoundException(String objectType, String message) {
        super(ErrorCode.ObjectNotFound, message);
        this.objectType = objectType;
    }

    /**
     * Unlike the other element readers, this one checks the node count first. A missing element or
     * a missing ObjectType still yields an exception that keeps the message and has an empty type,
     * and with several ObjectType nodes only the first counts.
     */
    public static ServiceException fromElement(Element element, String message) {
        if (element != null) {
            NodeList nodeList = element.getElementsByTagName("ObjectType");
            if (nodeList.getLength() > 0) {
                return new ObjectNotFoundException(nodeList.item(0).getTextContent(), message);
            }
        }

        return new ObjectNotFoundException(message);
    }
}
