package com.solnonia.vtlib.model.impl;

/**
 * Kind of asset. The label is what the server exchanges, upper-cased it is the constant's name.
 */
public enum AssetType {

    VEHICLE("Vehicle"),
    TRAILER("Trailer"),
    USER("User");

    private String label;

    AssetType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
