/*
 * Applies US rules to histories built with DutyLog and run at a fixed clock. Each test checks the
 * limit-and-used pairs the algorithm reports, and the violation and warning rule types attached to
 * particular events. Shifts, the 30-minute break, the 8-day cycle and the 34-hour restart are each
 * traced from event times to expected durations. tearDown releases the clock that runAt fixes.
 */
package com.solnonia.vtlib.service_violation;

import static com.solnonia.hoslib.model.impl.DrivingRuleType.*;
import static com.solnonia.hoslib.model.impl.EventType.*;
import static com.solnonia.vtlib.service_violation.DutyLog.assertPair;
import static com.solnonia.vtlib.service_violation.DutyLog.hm;
import static com.solnonia.vtlib.service_violation.DutyLog.jun;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.impl.Cargo;
import com.solnonia.hoslib.model.impl.Cycle;
import com.solnonia.hoslib.model.impl.Region;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** US rules as the engine applies them to a driver's history (June: no clock change). */
@RunWith(RobolectricTestRunner.class)
public class UsaHosRulesTest {

    @After
    public void tearDown() {
        // Without this the fixed clock from runAt would leak into the next test.
        DutyLog.releaseClock();
    }

    /** 05:00 on duty, 4 h driving, 30 min off, 4 h driving, 30 min off, driving until 18:15. */
    private static DutyLog longDay(Cargo cargo, Cycle cycle) {
        // Driving runs 05:30-09:30 and 10:00-14:00 (8 h), then 14:30 to the run time.
        return new DutyLog(Region.USA, cycle, cargo)
                .at(jun(12, 5, 0), OnDuty).at(jun(12, 5, 30), Driving)
                .at(jun(12, 9, 30), OffDuty).at(jun(12, 10, 0), Driving)
                .at(jun(12, 14, 0), OffDuty).at(jun(12, 14, 30), Driving);
    }

    @Test
    public void propertyAndPassengerShiftLimits() {
        DutyLog log = longDay(Cargo.PROPERTY, Cycle.US70hr8days);
        IHosAlgorithm alg = log.runAt(jun(12, 18, 15));
        IDriverDaily today = log.today();
        DateTime now = DateTime.now();
        // Run at 18:15, driving is 4 h + 4 h + 3 h 45 = 11 h 45, past the 11 h limit. The
        // violation sits on the 14:30 event.
        assertPair(hm(11, 0), hm(11, 45), alg.calcShiftDriveHours(now, today));
        // 05:00 to 18:15 is 13 h 15, under 14 h, yet the 14:30 event still carries a warning for
        // it.
        assertPair(hm(14, 0), hm(13, 15), alg.calcShiftElapsedHours(now, today));
        // Since the 14:00-14:30 break, 3 h 45 has passed.
        assertPair(hm(8, 0), hm(3, 45), alg.calcUntilUsa30MinuteBreak(now));
        // 13 h 15 elapsed less the two 30-minute off periods gives 12 h 15.
        assertPair(hm(70, 0), hm(12, 15), alg.calcCycleDutyHours(now, today));
        assertEquals(asList(SHIFT_DRIVE_HOURS), log.violations(jun(12, 14, 30)));
        assertEquals(asList(SHIFT_ELAPSED_HOURS), log.warnings(jun(12, 14, 30)));
    }

    @Test
    public void passengerShiftRestartsAfter8HoursOffAndDrives10() {
        // 20:00 to 04:00 is 8 h off, which starts a new passenger shift at 04:00.
        DutyLog log = new DutyLog(Region.USA, Cycle.US60hr7days, Cargo.PASSENGER)
                .at(jun(11, 14, 0), Driving).at(jun(11, 20, 0), OffDuty)
                .at(jun(12, 4, 0), Driving).at(jun(12, 8, 0), OffDuty).at(jun(12, 8, 30), Driving);
        IHosAlgorithm alg = log.runAt(jun(12, 14, 45));
        IDriverDaily today = log.today();
        DateTime now = DateTime.now();
        // 4 h (04:00-08:00) plus 6 h 15 (08:30-14:45) is 10 h 15, over the 10 h passenger limit.
        assertPair(hm(10, 0), hm(10, 15), alg.calcShiftDriveHours(now, today));
        // 04:00 to 14:45 is 10 h 45; the 30 minutes off are left out, giving 10 h 15.
        assertPair(hm(15, 0), hm(10, 15), alg.calcShiftElapsedHours(now, today));
        // 6 h driven on June 11 plus 10 h 15 today.
        assertPair(hm(60, 0), hm(16, 15), alg.calcCycleDutyHours(now, today));
        assertEquals(asList(SHIFT_DRIVE_HOURS), log.violations(jun(12, 8, 30)));
        // The 04:00 event itself carries no violation.
        assertEquals(emptyList(), log.violations(jun(12, 4, 0)));
    }

    /** A 29-minute stop is no break; 30 minutes off restart the 8 hours of driving. */
    @Test
    public void thirtyMinuteBreakAfter8HoursOfDriving() {
        // Stops: 10:00-10:29 (29 min) and 14:30-15:00 (30 min).
        DutyLog log = new DutyLog(Region.USA, Cycle.US70hr8days, Cargo.PROPERTY)
                .at(jun(12, 6, 0), Driving).at(jun(12, 10, 0), OffDuty).at(jun(12, 10, 29), Driving)
                .at(jun(12, 14, 30), OffDuty).at(jun(12, 15, 0), Driving);
        IHosAlgorithm alg = log.runAt(jun(12, 17, 0));
        // At 17:00, 2 h have passed since the 30-minute break ended.
        assertPair(hm(8, 0), hm(2, 0), alg.calcUntilUsa30MinuteBreak(DateTime.now()));
        // At 14:30 the count runs from 06:00 with the 29-minute stop included: 8 h 30.
        assertPair(hm(8, 0), hm(8, 30), alg.calcUntilUsa30MinuteBreak(jun(12, 14, 30)));
        // The violation lands on the driving that followed the short stop.
        assertEquals(asList(BREAK_DRIVE_HOURS), log.violations(jun(12, 10, 29)));
        assertEquals(emptyList(), log.violations(jun(12, 15, 0)));
    }

    /** 06:00-16:30: 1 h on duty, 4 h driving, 30 min off, 4 h driving, 1 h on duty (10 h). */
    private static DutyLog workDay(DutyLog log, int day) {
        // Driving 8 h, on duty 2 h, 10 h counted toward the cycle.
        return log.at(jun(day, 6, 0), OnDuty).at(jun(day, 7, 0), Driving).at(jun(day, 11, 0), OffDuty)
                .at(jun(day, 11, 30), Driving).at(jun(day, 15, 30), OnDuty).at(jun(day, 16, 30), OffDuty);
    }

    @Test
    public void seventyHoursInEightDays() {
        DutyLog log = new DutyLog(Region.USA, Cycle.US70hr8days, Cargo.PROPERTY);
        // Eight work days, June 4 through 11.
        for (int day = 4; day <= 11; day++) workDay(log, day);
        log.at(jun(12, 6, 0), OnDuty).at(jun(12, 7, 0), Driving);
        IHosAlgorithm alg = log.runAt(jun(12, 8, 0));
        // June 5 to 12: seven days of 10 h and 2 h today; June 4 is outside the 8 days.
        assertPair(hm(70, 0), hm(72, 0), alg.calcCycleDutyHours(DateTime.now(), log.today()));
        // The breach is tied to today's driving event.
        assertEquals(asList(CYCLE_DUTY_HOURS), log.violations(jun(12, 7, 0)));
    }

    @Test
    public void thirtyFourHoursOffRestartTheCycle() {
        DutyLog log = new DutyLog(Region.USA, Cycle.US70hr8days, Cargo.PROPERTY);
        // June 9 has no events, which gives the long off period.
        for (int day = 5; day <= 8; day++) workDay(log, day);
        // off from June 8 16:30 to June 10 06:00 (37.5 h)
        workDay(log, 10);
        workDay(log, 11);
        log.at(jun(12, 6, 0), OnDuty).at(jun(12, 7, 0), Driving);
        IHosAlgorithm alg = log.runAt(jun(12, 8, 0));
        // June 10 and 11 at 10 h each plus 2 h today; the days before the restart no longer count.
        assertPair(hm(70, 0), hm(22, 0), alg.calcCycleDutyHours(DateTime.now(), log.today()));
        // From June 8 16:30 to June 9 20:00 is 27 h 30 of the 34 h needed.
        assertPair(hm(34, 0), hm(27, 30), alg.calcCycleResetComplete(jun(9, 20, 0)));
        // 16:30 plus 34 h is June 10 02:30, when the restart completes.
        assertEquals(jun(10, 2, 30), log.hos(jun(8, 16, 30)).getCalc().getCycleResetTimestamp());
        assertEquals(emptyList(), log.violations(jun(12, 7, 0)));
    }
}
