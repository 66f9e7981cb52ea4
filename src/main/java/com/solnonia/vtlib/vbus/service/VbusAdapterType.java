/*
 * Lists the supported vehicle-bus adapter kinds, each with a display label. getLabel returns that
 * text, which differs from the constant name that name and valueOf use.
 */
package com.solnonia.vtlib.vbus.service;

public enum VbusAdapterType {
    CalAmpLmu4225("CalAmp LMU 4225"),
    CalAmpLmu4230BT("CalAmp LMU 4230"),
    DigiWVA("Digi WVA"),
    Geometris("Geometris"),
    MitavikA317("Mitavik A317"),
    VIACONT("VIACONT Bluetooth 2.1/4.0 LE Adapter"),
    FOX3("Falcom FOX3-3G"),
    SIMULATOR("Simulator - Random Data"),
    ELM327("ELM 327 - Bluetooth"),
    BAFXProducts("BAFX Products - Bluetooth"),
    VgateScan("Vgate ODB Scan - Bluetooth");

    private String label;

    VbusAdapterType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
