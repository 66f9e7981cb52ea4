package com.solnonia.vtlib.cache;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverDailyCache;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.provider.dao.DriverDailyDao;
import com.solnonia.vtlib.util.DriverDailyUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * The driver's dailies held in memory for the HOS engine, one per log date. A date that has no
 * daily yet gets a new one, stored as a new DIRTY row (so later saves update it and the sync pushes
 * it) and kept, so a lookup never returns null. Every method locks the cache, the same lock the
 * engine takes around a batch of changes.
 */
public class DriverDailyCache implements IDriverDailyCache {

    private final IVtAccount account;
    private final Map<LocalDate, IDriverDaily> dailies = new HashMap<LocalDate, IDriverDaily>();

    public DriverDailyCache(IVtAccount account, List<IDriverDaily> dailyList) {
        this.account = account;
        update(dailyList);
    }

    /**
     * Adds each daily, replacing the one held for the same date.
     */
    @Override
    public synchronized void update(List<IDriverDaily> dailyList) {
        if (dailyList != null) {
            for (IDriverDaily daily : dailyList) {
                dailies.put(daily.getDate(), daily);
            }
        }
    }

    @Override
    public synchronized void remove(List<IDriverDaily> dailyList) {
        if (dailyList != null) {
            for (IDriverDaily daily : dailyList) {
                dailies.remove(daily.getDate());
            }
        }
    }

    @Override
    public synchronized IDriverDaily getDailyForDate(LocalDate date) {
        IDriverDaily daily = dailies.get(date);

        if (daily == null) {
            daily = DriverDailyUtils.createDriverDaily(account, date);
            new DriverDailyDao(VtApplication.getInstance()).insert2(daily);
            dailies.put(date, daily);
        }

        return daily;
    }

    /**
     * Returns a copy, so callers can iterate while the cache changes.
     */
    @Override
    public synchronized Collection<IDriverDaily> values() {
        return new ArrayList<IDriverDaily>(dailies.values());
    }
}
