package com.solnonia.vtlib.tracking;

/**
 * Outcome of one GPS lock attempt.
 */
public enum LocationResult {
    /** No attempt has finished yet. */
    FirstTime,
    /** The lock timeout ended the attempt before a fix reached the desired accuracy. */
    Timeout,
    /** A fix reached the desired accuracy. */
    PositionFound
}
