/*
 * Single-step handler that takes a built driver history record and returns one.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hoslib.model.IDriverHistory;

public interface HistoryProcessor {

    IDriverHistory process(IDriverHistory history);

}
