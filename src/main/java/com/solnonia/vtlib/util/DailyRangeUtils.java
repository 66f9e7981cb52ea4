package com.solnonia.vtlib.util;

import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.RecordStatus;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class DailyRangeUtils {

    private static final String TAG = DailyRangeUtils.class.getSimpleName();

    /**
     * Returns [first, last] odometer km within one calendar day from the daily's start, e.g.
     * [120500.0, 120812.5]. Only active records with a nonzero odometer count. If none qualify,
     * both values come from the same entry.
     */
    public static double[] getOdometerRange(IVtAccount account, IDriverDaily daily){
        IHosAlgorithm hosAlg = account.getHosAlg();

        //find index of beginning and end of daily range.
        DateTime start = HosCalculator.getStartOfDay(daily);
        DateTime end = start.plusDays(1);

        List <IDriverHos> hosList = hosAlg.getHosList();
        int i = hosAlg.findHistoryEnd(start);
        int j = hosAlg.findHistoryBegin(end);

        //find first and last valid miles within index range.
        while(i<j && (hosList.get(i).getOdometerKm() == 0 ||
                hosList.get(i).getRecordStatus() != RecordStatus.Active ||
                hosList.get(i).getEventTime().isBefore(start))){
            i++;
        }

        while (j>i && (hosList.get(j).getOdometerKm() == 0 ||
                hosList.get(j).getRecordStatus() != RecordStatus.Active)){
            j--;
        }

        //return miles as an array [begin, end]
        return new double[]{hosList.get(i).getOdometerKm(), hosList.get(j).getOdometerKm()};
    }

    /**
     * Returns engine hours at the entries found for this day's start and the next day's start.
     * Unlike getOdometerRange, no entry is skipped for status or zero values.
     */
    public static Duration[] getEngineHoursRange(IVtAccount account, IDriverDaily daily){

        IHosAlgorithm hosAlg = account.getHosAlg();

        //find index of beginning and end of daily range.
        DateTime start = HosCalculator.getStartOfDay(daily);
        int i = hosAlg.findHistoryEnd(start);
        int j = hosAlg.findHistoryEnd(start.plusDays(1));

        //return engine hours as an array [begin, end]
        return new Duration[]{hosAlg.getHosList().get(i).getEngineHours(), hosAlg.getHosList().get(j).getEngineHours()};
    }
}
