/*
 * Names the four kinds of inspection item, each with the string used to identify it in stored or
 * exchanged data.
 */
package com.solnonia.vtlib.form.model;

import com.google.gson.annotations.SerializedName;

public enum ItemType {
    /**
     * The Gson annotation makes JSON use the same name that getType returns, so "booleanItem"
     * parses to BOOLEAN.
     */
    @SerializedName("booleanItem")
    BOOLEAN("booleanItem"),

    @SerializedName("decimalItem")
    DECIMAL("decimalItem"),

    @SerializedName("textItem")
    TEXT("textItem"),

    @SerializedName("triStateItem")
    TRISTATE("triStateItem");

    private String type;

    private ItemType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
