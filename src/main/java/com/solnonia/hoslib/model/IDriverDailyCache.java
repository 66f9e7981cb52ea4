/*
 * Caches dailies for lookup by date. remove and update each take a list of dailies, and values
 * returns what the cache holds.
 */
package com.solnonia.hoslib.model;

import java.util.Collection;
import java.util.List;

import org.joda.time.LocalDate;

public interface IDriverDailyCache
{
    void remove(List<IDriverDaily> dailyBox);

    void update(List<IDriverDaily> dailyBox);

    IDriverDaily getDailyForDate(LocalDate date);

    Collection<IDriverDaily> values();
}
