package com.solnonia.vtlib.service_violation;

import static com.solnonia.hoslib.model.impl.DrivingRuleType.*;
import static com.solnonia.hoslib.model.impl.EventType.*;
import static com.solnonia.vtlib.service_violation.DutyLog.assertPair;
import static com.solnonia.vtlib.service_violation.DutyLog.hm;
import static com.solnonia.vtlib.service_violation.DutyLog.jun;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.impl.Cargo;
import com.solnonia.hoslib.model.impl.Cycle;
import com.solnonia.hoslib.model.impl.Region;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Canadian (south of 60) rules as the engine applies them to a driver's history. */
@RunWith(RobolectricTestRunner.class)
public class CanadaHosRulesTest {

    @After
    public void tearDown() {
        DutyLog.releaseClock();
    }

    /** 06:00-18:30: 1 h on duty, 5 h driving, 30 min off, 5 h driving, 1 h on duty (12 h). */
    private static DutyLog workDay(DutyLog log, int day) {
        return log.at(jun(day, 6, 0), OnDuty).at(jun(day, 7, 0), Driving).at(jun(day, 12, 0), OffDuty)
                .at(jun(day, 12, 30), Driving).at(jun(day, 17, 30), OnDuty).at(jun(day, 18, 30), OffDuty);
    }

    /** 13 h of driving a day; 8 h off start a new shift but not a new day. */
    @Test
    public void dailyAndShiftDrivingLimits() {
        DutyLog log = new DutyLog(Region.Canada, Cycle.Can70hr7daysSouth, Cargo.PROPERTY)
                .at(jun(12, 1, 0), Driving).at(jun(12, 8, 0), OffDuty).at(jun(12, 16, 0), Driving);
        IHosAlgorithm alg = log.runAt(jun(12, 22, 30));
        IDriverDaily today = log.today();
        DateTime now = DateTime.now();
        assertPair(hm(13, 0), hm(6, 30), alg.calcShiftDriveHours(now, today));
        assertPair(hm(16, 0), hm(6, 30), alg.calcShiftElapsedHours(now, today));
        assertEquals(asList(CAN_DAILY_DRIVE_HOURS), log.violations(jun(12, 16, 0)));
        assertEquals(emptyList(), log.violations(jun(12, 1, 0)));
        assertEquals(asList(CAN_DAILY_DUTY_HOURS, CAN_DAILY_OFF_DUTY_HOURS), log.warnings(jun(12, 16, 0)));

        // A minute's check after 14 h on duty alerts the new Canadian violation.
        DateTimeUtils.setCurrentMillisFixed(jun(12, 23, 5).getMillis());
        // The platform's player reads the app's warning sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        log.engine.notifyNewViolations();
        Notification alert = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123);
        assertEquals("Can Section 12(2). Daily Duty Hours", shadowOf(alert).getContentTitle());
    }

    /** A second pair of sleeper periods of 10 h restarts the shift count after its first period. */
    @Test
    public void thirdSleeperPeriodPairsWithTheSecond() {
        DutyLog log = new DutyLog(Region.Canada, Cycle.Can70hr7daysSouth, Cargo.PROPERTY)
                .at(jun(12, 0, 0), Driving).at(jun(12, 4, 0), Sleeper).at(jun(12, 9, 0), Driving)
                .at(jun(12, 12, 0), Sleeper).at(jun(12, 17, 0), Driving).at(jun(12, 19, 0), Sleeper)
                .at(jun(13, 0, 0), Driving);
        IHosAlgorithm alg = log.runAt(jun(13, 1, 0));
        // 2 h driven between the second and third periods, and 1 h since.
        assertPair(hm(13, 0), hm(3, 0), alg.calcShiftDriveHours(DateTime.now(), log.today()));
    }

    @Test
    public void cycleOneSeventyHoursInSevenDays() {
        DutyLog log = new DutyLog(Region.Canada, Cycle.Can70hr7daysSouth, Cargo.PROPERTY);
        for (int day = 5; day <= 11; day++) workDay(log, day);
        log.at(jun(12, 6, 0), OnDuty).at(jun(12, 7, 0), Driving);
        IHosAlgorithm alg = log.runAt(jun(12, 8, 0));
        // June 6 to 12
        assertPair(hm(70, 0), hm(74, 0), alg.calcCycleDutyHours(DateTime.now(), log.today()));
        assertEquals(asList(CAN_CYCLE1_DUTY_HOURS), log.violations(jun(12, 7, 0)));
    }

    @Test
    public void cycleOneRestartsAfter36HoursOff() {
        DutyLog log = new DutyLog(Region.Canada, Cycle.Can70hr7daysSouth, Cargo.PROPERTY);
        for (int day = 6; day <= 7; day++) workDay(log, day);
        log.at(jun(8, 6, 0), OnDuty).at(jun(8, 7, 0), Driving).at(jun(8, 12, 0), OffDuty)
                .at(jun(8, 12, 30), Driving).at(jun(8, 17, 30), OffDuty);
        // off from June 8 17:30 to June 10 06:00 (36.5 h)
        workDay(log, 10);
        workDay(log, 11);
        log.at(jun(12, 6, 0), OnDuty).at(jun(12, 7, 0), Driving);
        IHosAlgorithm alg = log.runAt(jun(12, 8, 0));
        assertPair(hm(70, 0), hm(26, 0), alg.calcCycleDutyHours(DateTime.now(), log.today()));
        assertEquals(jun(10, 5, 30), log.hos(jun(8, 17, 30)).getCalc().getCycleResetTimestamp());
        assertEquals(emptyList(), log.violations(jun(12, 7, 0)));
    }

    /** 120 h in 14 days, and no more than 70 h without 24 h off in a row. */
    @Test
    public void cycleTwoLimits() {
        DutyLog log = new DutyLog(Region.Canada, Cycle.Can120hr14daysSouth, Cargo.PROPERTY);
        for (int day = 1; day <= 6; day++) workDay(log, day);
        // off from June 6 18:30 to June 8 06:00
        for (int day = 8; day <= 11; day++) workDay(log, day);
        log.at(jun(12, 6, 0), OnDuty).at(jun(12, 7, 0), Driving);
        IHosAlgorithm alg = log.runAt(jun(12, 8, 0));
        assertPair(hm(120, 0), hm(122, 0), alg.calcCycleDutyHours(DateTime.now(), log.today()));
        assertEquals(asList(CAN_CYCLE2_24OFF_DUTY_HOURS), log.violations(jun(6, 12, 30)));
        assertEquals(asList(CAN_CYCLE2_DUTY_HOURS), log.violations(jun(12, 7, 0)));
    }
}
