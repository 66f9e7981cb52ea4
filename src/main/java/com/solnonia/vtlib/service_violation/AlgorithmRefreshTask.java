/*
 * Rebuilds the engine's algorithm from a history snapshot starting at a given event index, stores
 * it in the volatile field, then posts it to change listeners.
 */
package com.solnonia.vtlib.service_violation;

import java.util.List;

class AlgorithmRefreshTask implements Runnable {
    final ViolationHosEngine engine;
    final List hosList;
    final int startIndex;

    AlgorithmRefreshTask(ViolationHosEngine engine, List hosList, int startIndex) {
        this.engine = engine;
        this.hosList = hosList;
        this.startIndex = startIndex;
    }

    @Override
    public void run() {
        engine.hosAlgorithm = engine.createAlgorithm(hosList, startIndex);
        engine.postAlgorithmChanged(engine.hosAlgorithm);
    }
}
