/*
 * Exposes an IHosAlgorithm and applies batches of history changes, daily changes and option
 * changes. It notifies IHosEngineChangedListener callbacks, returns the last history and last duty
 * history, and starts a once-per-minute task.
 */
package com.solnonia.hoslib.model;

import com.solnonia.hoslib.model.impl.ModelChanges;

public interface IHosEngine
{
    void addOnHosEngineChangedListener(IHosEngineChangedListener listener);

    /**
     * Removal takes the same listener type that addOnHosEngineChangedListener registers.
     */
    void removeOnHistoryChangedListener(IHosEngineChangedListener listener);

    IHosAlgorithm getHosAlg();

    void applyDriverHistoryChanges(ModelChanges<IDriverHistory> driverHistoryModelChanges);

    void applyDriverDailyChanges(ModelChanges<IDriverDaily> driverDailyModelChanges);

    void applyOptionChanges();

    IDriverHistory getLastHistory();

    IDriverHistory getLastHistoryDuty();

    void launchOncePerMinuteTask();
}
