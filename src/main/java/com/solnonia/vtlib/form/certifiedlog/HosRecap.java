/*
 * Computes a day's recap durations from the account's HOS algorithm: duty time between the day's
 * start and one day later, plus cycle duty hours and cycle hours remaining measured at that later
 * point. All three values are fixed at construction.
 */
package com.solnonia.vtlib.form.certifiedlog;

import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.vtlib.util.HosAlgorithmUtils;

import org.joda.time.DateTime;
import org.joda.time.Duration;

class HosRecap {
    public final Duration shiftDuration;
    public final Duration weeklyDuration;
    public final Duration cycleDuration;

    public HosRecap(PdfXmlWriter writer, DateTime day) {
        IHosAlgorithm hosAlg = writer.account.getHosAlg();

        this.shiftDuration = HosAlgorithmUtils.getTotalDutyHoursBetween(hosAlg, day, day.plusDays(1));
        this.weeklyDuration = HosAlgorithmUtils.getCycleDutyHours(hosAlg, day.plusDays(1));
        this.cycleDuration = HosAlgorithmUtils.getCycleHoursRemaining(hosAlg, day.plusDays(1));
    }
}
