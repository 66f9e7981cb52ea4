/*
 * Unchecked error carrying a recoverable flag. The activity reads the flag to choose between a
 * dialog with "Try Again" and one that only offers a rescan.
 */
package com.solnonia.vtlib.vbus.digiwva;

public class ConfigException extends RuntimeException {

    private final boolean recoverable;

    public boolean isRecoverable() {
        return recoverable;
    }

    public ConfigException(String message, boolean recoverable) {
        super(message);
        this.recoverable = recoverable;
    }
}
