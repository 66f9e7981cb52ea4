package com.solnonia.hoslib.calc;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverDailyCache;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.hoslib.model.impl.Region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * The driver's duty status/event history.
 */
public abstract class DriverHosHistory {
    private final IUserPreferences userPrefs;
    private final List<IDriverHos> hosList;
    private final Map<UUID, SortedSet<IDriverHos>> hosByUuid;
    private final IDriverDailyCache dailyCache;
    private final IDriverHos lastHosDuty; /* most recent active duty status */
    private final IDriverHos lastHos; /* most recent active status (duty or misc.) */
    private final Region region;

    /**
     * Creates this driver's logbook view for the history provided.
     *
     * @param hosList a list with the driver's duty history.
     * @param dailyCache the cache used to look up dailies by date.
     * @param region the region where the driver is operating.
     */
    public DriverHosHistory(IUserPreferences userPrefs, IDriverDailyCache dailyCache, List<IDriverHos> hosList, Region region) {
        this.userPrefs = userPrefs;
        // A read-only view over the caller's list, not a copy. Later changes to that list show
        // through here, but the cached last records and the UUID index are built once, in this
        // constructor.
        this.hosList = Collections.unmodifiableList(hosList);
        this.hosByUuid = new HashMap<>();
        this.dailyCache = dailyCache;
        this.lastHosDuty = findLastActiveDuty(hosList);
        this.lastHos = findLastActive(hosList);
        this.region = region;
        indexByUuid();
    }

    private IDriverHos findLastActive(List<IDriverHos> hosList) {
        for (int i = hosList.size() - 1; i >= 0; i--) { // newest first
            IDriverHos hos = hosList.get(i);
            if (hos.getRecordStatus() == RecordStatus.Active) return hos;
        }
        return null;
    }

    private IDriverHos findLastActiveDuty(List<IDriverHos> hosList) {
        for (int i = hosList.size() - 1; i >= 0; i--) {
            IDriverHos hos = hosList.get(i);
            if (hos.getRecordStatus() == RecordStatus.Active) {
                EventType eventType = hos.getEventType();
                if (eventType == EventType.OffDuty || eventType == EventType.OnDuty || eventType == EventType.Sleeper || eventType == EventType.Driving || eventType == EventType.WaitingAtSite) {
                    return hos;
                }
            }
        }
        return null;
    }

    private void indexByUuid() {
        for (IDriverHos hos : hosList) {
            SortedSet<IDriverHos> set = hosByUuid.get(hos.getUuid());
            if (set == null) {
                // The set treats records with equal valid begin times as duplicates. A second
                // record with the same UUID and the same valid begin time is not added.
                set = new TreeSet<>(new ValidBeginTimeComparator(this));
                set.add(hos);
                hosByUuid.put(hos.getUuid(), set);
            } else {
                set.add(hos);
            }
        }
    }

    /**
     * Looks up the last active Hos record.
     *
     * @return the last HOS object that is active, or null if no active records.
     */
    public IDriverHos getLastHos() {
        return lastHos;
    }

    /**
     * Looks up the last active HOS duty record.
     *
     * @return the last HOS duty object that is active, or null if no active records.
     */
    public IDriverHos getLastHosDuty() {
        return lastHosDuty;
    }

    /**
     * Looks up the {@link IDriverDaily} for the given LocalDate.
     */
    public IDriverDaily getDaily(LocalDate localDate) {
        return dailyCache.getDailyForDate(localDate);
    }

    public IDriverDaily getDaily(IDriverHistory hos) {
        return getDaily(hos.getEventTime());
    }

    /**
     * Retrieves the daily log period for the specified time.
     */
    public IDriverDaily getDaily(DateTime dateTime) {
        LocalDate ld = toLocalDate(dateTime);
        return getDaily(ld);
    }

    /**
     * Searches the driver's history for the one record matching id.
     */
    public IDriverHos getHistoryById(long id) {
        for (int i = hosList.size() - 1; i >= 0; i--) {// newest first
            IDriverHos hos = hosList.get(i);
            if (hos.getId() == id) return hos;
        }
        return null;
    }

    /**
     * Searches the driver's history for the records matching uuid.
     */
    public List<IDriverHos> getHistoryByUuid(UUID uuid) {
        SortedSet<IDriverHos> set = hosByUuid.get(uuid);
        if (set == null) return Collections.emptyList();
        // A new list, newest valid begin time first, so callers may change it.
        return new ArrayList<>(set);
    }

    /** Returns an unmodifiable view of the history list. */
    public List<IDriverHos> getHosList() {
        return hosList;
    }

    /**
     * Searches the history for the index of the first HOS record with a begin time after or equal to beginTime.
     */
    public int findHistoryBegin(DateTime beginTime) {
        return searchBeginIndex(hosList, beginTime);
    }

    /**
     * Requires the list to be sorted ascending by event time. On an exact match it returns the
     * first of the equal records. Otherwise it returns the last record starting before beginTime,
     * or 0 if none does. Times 1, 3, 5 with beginTime 4 give index 1.
     */
    public static int searchBeginIndex(List<? extends IDriverHistory> hosList, DateTime beginTime) {

        int low = 0;
        int high = hosList.size() - 1;

        // For an empty list high is -1 and (0 + -1) / 2 is 0, so 0 is returned without any element
        // being read.
        int mid = (low + high) / 2;
        while (low <= high) {
            if (hosList.get(mid).getEventTime().isBefore(beginTime)) {
                low = mid + 1;
            } else if (hosList.get(mid).getEventTime().isAfter(beginTime)) {
                high = mid - 1;
            } else {
                break;
            }
            mid = (low + high) / 2;
        }
        // backtrack to first element that isn't before beginTime.
        while (mid - 1 >= 0 && !hosList.get(mid - 1).getEventTime().isBefore(beginTime)) {
            mid--;
        }
        return mid;
    }

    /**
     * Searches the history for the index of the first HOS record with an end time after endTime.
     */
    public int findHistoryEnd(DateTime endTime) {
        return searchEndIndex(hosList, endTime);
    }

    /**
     * Requires the list to be sorted ascending by end timestamp. Returns the last index when
     * nothing ends after endTime, and 0 for an empty list. End times 2, 4, 6 with endTime 5 give
     * index 2.
     */
    public static int searchEndIndex(List<IDriverHos> hosList, DateTime endTime) {

        int low = 0;
        int high = hosList.size() - 1;

        int mid = (low + high) / 2;
        while (low <= high) {
            if (hosList.get(mid).getEndTimestamp().isBefore(endTime)) {
                low = mid + 1;
            } else if (hosList.get(mid).getEndTimestamp().isAfter(endTime)) {
                high = mid - 1;
            } else {
                break;
            }
            mid = (low + high) / 2;
        }
        // advance to first element that is after endTime, or the last element.
        while (mid + 1 < hosList.size() && !hosList.get(mid).getEndTimestamp().isAfter(endTime)) {
            mid++;
        }
        return mid;
    }

    public IUserPreferences getUserPrefs() {
        return userPrefs;
    }

    public Region getRegion() {
        return region;
    }

    /**
     * With a day start of 12:00, 08:00 on the 5th shifts back to 20:00 on the 4th, and the result
     * is 12:00 on the 4th. The daily is picked by the calendar date of time, not by the shifted
     * date.
     */
    public DateTime toStartOfDayDateTime(DateTime time) {
        IDriverDaily daily = getDaily(time.toLocalDate());
        int millis = daily.getStartTimeOfDay().getMillisOfDay();
        return time.minusMillis(millis).withTimeAtStartOfDay().plusMillis(millis);
    }

    public LocalDate toLocalDate(DateTime dateTime) {
        // Must call the LocalDate overload, since getDaily(DateTime) calls this method and would
        // recurse forever.
        IDriverDaily daily = getDaily(dateTime.toLocalDate());
        int millis = daily.getStartTimeOfDay().getMillisOfDay();
        return dateTime.minusMillis(millis).toLocalDate();
    }

    public static DateTime getStartOfDay(IDriverDaily daily) {
        int millis = daily.getStartTimeOfDay().getMillisOfDay();
        return daily.getDate().toDateTimeAtStartOfDay().plusMillis(millis);
    }
}
