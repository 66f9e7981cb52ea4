/*
 * String key-value fields; putField and putAllFields return the fields object for chaining.
 */
package com.solnonia.hoslib.model;

import java.util.Map;

public interface IFields extends IModel
{
    String getField(String key);

    IFields putField(String key, String value);

    Map<String, String> getFields();

    IFields putAllFields(Map<String, String> map);
}
