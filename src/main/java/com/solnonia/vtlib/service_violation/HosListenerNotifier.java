/*
 * Delivers one algorithm to every registered change listener, on whatever thread runs it. The
 * engine posts it to the main looper, and iterating the copy-on-write set works on a snapshot, so
 * listener changes mid-loop are safe.
 */
package com.solnonia.vtlib.service_violation;

import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.IHosEngineChangedListener;

import java.util.Iterator;

class HosListenerNotifier implements Runnable {
    final ViolationHosEngine engine;
    final IHosAlgorithm algorithm;
    
    HosListenerNotifier(ViolationHosEngine engine, IHosAlgorithm algorithm) {
        this.engine = engine;
        this.algorithm = algorithm;
    }
    
    @Override
    public void run() {
        for (Iterator<IHosEngineChangedListener> iter = engine.listeners.iterator(); iter.hasNext();) {
            IHosEngineChangedListener listener = iter.next();
            listener.onHosEngineChanged(algorithm);
        }
    }

}
