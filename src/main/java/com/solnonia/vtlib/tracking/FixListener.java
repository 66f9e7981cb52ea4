package com.solnonia.vtlib.tracking;

/**
 * Receives the result of each GPS lock attempt.
 */
public interface FixListener {

    void onFix(PositionFix fix);
}
