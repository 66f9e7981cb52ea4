/*
 * Builds a driver's duty history in memory through chained at calls. runAt then fixes Joda's
 * clock, writes the events and one daily log per calendar day into the app database, and builds a
 * ViolationHosEngine for the account. The query helpers alg, today, violations, warnings and hos
 * all read that engine, so they work only after runAt. The fixed clock stays in force until
 * releaseClock, which the rule tests call from their tearDown.
 */
package com.solnonia.vtlib.service_violation;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.solnonia.hoslib.calc.DurationPair;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IDriverViolation;
import com.solnonia.hoslib.model.IDriverWarning;
import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.impl.Cargo;
import com.solnonia.hoslib.model.impl.Cycle;
import com.solnonia.hoslib.model.impl.DrivingRuleType;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.hoslib.model.impl.Region;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.VtAccount;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.UserPreferences;
import com.solnonia.vtlib.provider.dao.DriverDailyDao;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.util.DriverDailyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

/**
 * A driver's duty history written to the app's database, then read back by a new
 * ViolationHosEngine at a fixed clock, as the app builds the engine at login.
 */
class DutyLog {
    /**
     * Written both into the preferences and into every history record, so the engine reads them as
     * one driver's data.
     */
    static final long USER_ID = 4242L;

    final VtAccount account = new VtAccount("driver1", true);
    private final Cargo cargo;
    private final List<DriverHistory> events = new ArrayList<>();
    /**
     * Distinct event dates in the order first seen. runAt uses only the first, so events must be
     * added earliest first.
     */
    private final List<LocalDate> days = new ArrayList<>();
    ViolationHosEngine engine;

    DutyLog(Region region, Cycle cycle, Cargo cargo) {
        // The account the login leaves in AccountManager.
        Context app = VtApplication.getInstance();
        // Registers the account under the app's account type, as a login would.
        AccountManager.get(app).addAccountExplicitly(
                new Account("driver1", app.getString(ResourceIds.account_type)), "driver1pass", null);
        UserPreferences prefs = new UserPreferences(app, USER_ID, "driver1", true);
        prefs.setRegion(region);
        prefs.setCycle(cycle);
        prefs.setCargo(cargo);
        account.setUserPrefs(prefs);
        this.cargo = cargo;
    }

    /** Records the duty status starting at the time. */
    DutyLog at(DateTime time, EventType type) {
        // Each event gets its own random UUID, so two at calls for the same time add two separate
        // records.
        DriverHistory h = new DriverHistory();
        h.setUserId(USER_ID);
        h.setUsername("driver1");
        h.setUuid(UUID.randomUUID());
        h.setEventType(type);
        h.setEventTime(time);
        h.setRecordStatus(RecordStatus.Active);
        h.setRecordOrigin(RecordOrigin.Driver);
        h.setValidBeginTime(time);
        events.add(h);
        LocalDate day = time.toLocalDate();
        // A linear contains check keeps each date once; for example, six events on one day add
        // that day a single time.
        if (!days.contains(day)) days.add(day);
        return this;
    }

    /** Stores the history and the days' logs, sets the clock and starts the engine. */
    IHosAlgorithm runAt(DateTime now) {
        // The clock is fixed before anything is stored or built, so DateTime.now() inside the
        // engine and in today() both return the run time.
        DateTimeUtils.setCurrentMillisFixed(now.getMillis());
        DriverHistoryProvider historyDao = new DriverHistoryProvider(VtApplication.getInstance());
        for (DriverHistory h : events) historyDao.insert2(h);
        DriverDailyDao dailyDao = new DriverDailyDao(VtApplication.getInstance());
        // Covers every date from the first event's day through the run day inclusive, including
        // days with no events. In the US restart test, June 9 has no events but still gets a
        // daily. Fails if no event was recorded, since days is then empty.
        for (LocalDate d = days.get(0); !d.isAfter(now.toLocalDate()); d = d.plusDays(1)) {
            IDriverDaily daily = DriverDailyUtils.createDriverDaily(account, d);
            daily.setCargo(cargo);
            dailyDao.insert2(daily);
        }
        // The engine is built only after the history and dailies are stored, and is attached to
        // the account before its algorithm is returned.
        engine = new ViolationHosEngine(account);
        account.setHosEngine(engine);
        return engine.getHosAlg();
    }

    IHosAlgorithm alg() {
        return engine.getHosAlg();
    }

    IDriverDaily today() {
        // Today is whatever date the fixed clock holds, so this is the run day's daily.
        return alg().getDaily(DateTime.now());
    }

    /** Rule types the engine found broken on the event starting at the time. */
    List<DrivingRuleType> violations(DateTime eventTime) {
        List<DrivingRuleType> types = new ArrayList<>();
        // Keeps only the rule type of each violation, in the order the calculation lists them, so
        // tests can compare against asList(...).
        for (IDriverViolation v : hos(eventTime).getCalc().getViolations()) types.add(v.getDrivingRuleType());
        return types;
    }

    List<DrivingRuleType> warnings(DateTime eventTime) {
        List<DrivingRuleType> types = new ArrayList<>();
        for (IDriverWarning w : hos(eventTime).getCalc().getWarnings()) types.add(w.getDrivingRuleType());
        return types;
    }

    /**
     * Matches by instant with isEqual, so two DateTimes in different chronologies still match
     * where equals would not.
     */
    IDriverHos hos(DateTime eventTime) {
        for (IDriverHos h : alg().getHosList()) {
            if (h.getEventTime().isEqual(eventTime)) return h;
        }
        // A time with no event fails the test and names the time, instead of returning null.
        throw new AssertionError("no event at " + eventTime);
    }

    /** A time in June 2024 (no clock change), in the device's zone. */
    static DateTime jun(int day, int hour, int minute) {
        // Uses the default zone; June has no clock change, so hour differences between these times
        // are exact.
        return new DateTime(2024, 6, day, hour, minute);
    }

    static Duration hm(int hours, int minutes) {
        // For example, hm(13, 30) is 810 minutes.
        return Duration.standardMinutes(hours * 60 + minutes);
    }

    /** The limit and the time used of a rule, as the engine reports them. */
    static void assertPair(Duration limit, Duration used, DurationPair pair) {
        // In the engine's pair, first is the limit and second the time used.
        assertEquals("limit", limit, pair.first);
        assertEquals("used", used, pair.second);
    }

    static void releaseClock() {
        // Returns Joda to the system clock so later tests see real time.
        DateTimeUtils.setCurrentMillisSystem();
    }
}
