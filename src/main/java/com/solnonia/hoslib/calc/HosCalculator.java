package com.solnonia.hoslib.calc;

import com.solnonia.hoslib.model.ICalc;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverDailyCache;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IDriverViolation;
import com.solnonia.hoslib.model.IDriverWarning;
import com.solnonia.hoslib.model.IDrivingRule;
import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.impl.Calc;
import com.solnonia.hoslib.model.impl.DriverViolation;
import com.solnonia.hoslib.model.impl.DriverWarning;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.hoslib.model.impl.Region;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Base of the regional calculators: runs their driving rules over the history and stores each
 * event's violations and warnings, next to the reset times the calculator set, in the event's Calc.
 */
public abstract class HosCalculator extends DriverHosHistory implements IHosAlgorithm {

    /**
     * A warning is raised when a limit is this close, shortest first.
     */
    private static final Duration[] warningIntervals = { TimeUtil.thirtyMinutes, TimeUtil.oneHour };

    private final IDrivingRule[] rules;

    /**
     * Sets the reset times on the history and gives every event without one an empty Calc, since
     * the clocks read the Calc of every event. The rules run only when a caller asks, because the
     * subclass fields are not set yet at this point.
     */
    public HosCalculator(IUserPreferences userPrefs, IDriverDailyCache dailyCache, List<IDriverHos> hosList, Region region) {
        super(userPrefs, dailyCache, hosList, region);
        rules = createDrivingRules(userPrefs);
        initialize();
        for (IDriverHos hos : hosList) {
            if (hos.getCalc() == null) {
                setCalc(hos, new TreeSet<IDriverViolation>(), new TreeSet<IDriverWarning>());
            }
        }
    }

    protected abstract IDrivingRule[] createDrivingRules(IUserPreferences userPreferences);

    /**
     * Computes the reset times of the whole history.
     */
    protected abstract void initialize();

    /**
     * Runs the rules on every active event from index on, each at its end or now, whichever is
     * earlier. Events before index keep their violations and warnings.
     */
    @Override
    public void runDrivingRulesWhenHistoryEventsChange(int index) {
        DateTime now = DateTime.now();
        updateWhenTimeAdvances(now);

        List<IDriverHos> hosList = getHosList();
        for (int i = 0; i < hosList.size(); i++) {
            IDriverHos hos = hosList.get(i);
            if (i >= index && hos.getRecordStatus() == RecordStatus.Active) {
                runDrivingRules(hos, TimeUtil.earlierOf(hos.getEndTimestamp(), now));
            } else {
                setCalc(hos, hos.getCalc().getViolations(), hos.getCalc().getWarnings());
            }
        }
    }

    @Override
    public void runDrivingRulesOncePerMinute(DateTime time, IDriverHos currentHistory) {
        updateWhenTimeAdvances(time);
        runDrivingRules(currentHistory, TimeUtil.earlierOf(currentHistory.getEndTimestamp(), time));
    }

    private void runDrivingRules(IDriverHos hos, DateTime time) {
        SortedSet<IDriverViolation> violations = new TreeSet<>();
        SortedSet<IDriverWarning> warnings = new TreeSet<>();
        IDriverDaily daily = getDaily(time);

        for (IDrivingRule rule : rules) {
            Duration difference = rule.executeRule(hos, time, daily).difference;

            if (difference.isShorterThan(Duration.ZERO)) {
                DateTime violationTime = TimeUtil.laterOf(hos.getEventTime(), time.plus(difference));
                violations.add(new DriverViolation(rule.getIconLabel(hos, time, daily), rule.getRuleType(),
                        rule.getMessageViolation(hos, time, daily, violationTime), violationTime, rule.getTitle(),
                        rule.getToolTipText(hos, time, daily, violationTime)));
            } else {
                DateTime violationTime = time.plus(difference);
                for (Duration interval : warningIntervals) {
                    if (difference.isShorterThan(interval)) {
                        warnings.add(new DriverWarning(rule.getRuleType(),
                                rule.getMessageWarning(hos, time, daily, violationTime), interval, violationTime,
                                rule.getTitle()));
                        break;
                    }
                }
            }
        }
        setCalc(hos, violations, warnings);
    }

    /**
     * Gives the event a Calc with these violations and warnings and the reset times it has.
     */
    private void setCalc(IDriverHos hos, SortedSet<IDriverViolation> violations, SortedSet<IDriverWarning> warnings) {
        Calc.Builder builder = new Calc.Builder();
        ICalc calc = hos.getCalc();
        if (calc != null) {
            builder.breakResetTimestamp(calc.getBreakResetTimestamp())
                    .shiftResetTimestamp(calc.getShiftResetTimestamp())
                    .cycleResetTimestamp(calc.getCycleResetTimestamp());
        }
        hos.setCalc(builder.violations(violations)
                .warnings(warnings)
                .driverHistoryId(hos.getId())
                .userId(getUserPrefs().getUserId())
                .build());
    }
}
