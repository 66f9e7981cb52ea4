/*
 * Caches the text views of one inspection row so that
 * RoadsideInspectionFragment.populateStatusRows can fill them. One holder is created for each
 * inflated row and stored as that row view's tag.
 */
package com.solnonia.drivertraq.log_review;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonia.vtlib.ViewIds;

class LogRowViewHolder {

    TextView durationTV;
    TextView engineHoursTV;
    TextView eventTypeTV;
    TextView locationTV;
    TextView odometerTV;
    TextView originTV;
    TextView timeTV;

    /**
     * Debug group, which the fragment shows or hides on every row according to the app's debug
     * preference.
     */
    LinearLayout debugRowLL;
    TextView latitudeTV;
    TextView longitudeTV;
    TextView distSinceGpsFixTV;

    final RoadsideInspectionFragment fragment;

    /**
     * Looks up each view once by ID in the inflated row. The row layout must contain all of these
     * IDs, because the fragment sets text on every field.
     */
    public LogRowViewHolder(RoadsideInspectionFragment fragment, View v) {
        this.fragment = fragment;

        durationTV = v.findViewById(ViewIds.lrDuration);
        engineHoursTV = v.findViewById(ViewIds.lrLogEngineHours);
        eventTypeTV = v.findViewById(ViewIds.lrLogEventType);
        locationTV = v.findViewById(ViewIds.lrLogLocation);
        odometerTV = v.findViewById(ViewIds.lrLogOdometer);
        originTV = v.findViewById(ViewIds.lrLogOrigin);
        timeTV = v.findViewById(ViewIds.lrLogTime);

        debugRowLL = v.findViewById(ViewIds.lrDebugginRowLL);
        latitudeTV = v.findViewById(ViewIds.lrLatitude);
        longitudeTV = v.findViewById(ViewIds.lrLongitude);
        distSinceGpsFixTV = v.findViewById(ViewIds.lrDistSinceGpsFix);
    }
}
