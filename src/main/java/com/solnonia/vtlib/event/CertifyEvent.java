/*
 * Creates a driver certification record for one log date, carrying a note and a per-date
 * certification count. The constructor fixes the note once. newBuilder later scans the existing
 * HOS list to number repeat certifications of the same date, then extends the DriverEvent builder
 * with the driver origin, date, count and note.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.List;

import org.joda.time.LocalDate;

public class CertifyEvent extends DriverEvent {
    private static final String TAG = CertifyEvent.class.getSimpleName();
    private String note;
    private LocalDate certificationDate;

    public CertifyEvent(IVtAccount account, VbusData vbusData, LocalDate certificationDate) {
        super(account, vbusData);
        this.certificationDate = certificationDate;
        // The note stays empty when the certified date's daily log is today's; otherwise it names
        // the date in "MMM dd, yyyy" form after "Certified log for".
        note = (getHosEngine().getHosAlg().getDaily(certificationDate).isToday(getHosEngine().getHosAlg()) ? "" : "Certified log for " + certificationDate.toString("MMM dd, yyyy"));
    }

    @Override
    public EventType getEventType() {
        return EventType.Certify;
    }

    @Override
    protected DriverHistory.Builder newBuilder(EventType eventType) {

        // second or subsequent certification for this date?
        List<IDriverHos> hosList = getHosAlgorithm().getHosList();

        int certCount = 1;

        // Walks from the newest entry backwards, so the first match found is the latest
        // certification of this date. For example, a prior count of 2 gives 3, and no match at all
        // leaves the count at 1.
        for (int i = hosList.size() - 1; i >= 0; i--) {
            IDriverHos driverHos = hosList.get(i);

            if (driverHos.getCertificationDate() != null) {
                if (certificationDate.equals(driverHos.getCertificationDate())) {
                    certCount = driverHos.getCertificationCount() + 1;
                    break;
                }
            }
        }

        // the certification count is capped at 9
        certCount = Math.min(certCount, 9);

        return super.newBuilder(EventType.Certify)
                .recordOrigin(RecordOrigin.Driver)
                .certificationDate(certificationDate)
                .certificationCount(certCount)
                .note(note);
    }

}
