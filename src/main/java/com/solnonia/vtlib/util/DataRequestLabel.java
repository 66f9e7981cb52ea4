/*
 * Writes a "Data Request:" caption into the given TextView and makes it visible: the current
 * date-time with zone when preferences ask for the current day, otherwise the stored date alone.
 */
package com.solnonia.vtlib.util;

import android.view.View;
import android.widget.TextView;

import com.solnonia.hoslib.model.IUserPreferences;

import org.joda.time.DateTime;

public class DataRequestLabel {

    public static void showDataRequest(TextView msgLabel, IUserPreferences userPreferences, DateTime currentDate) {
        if (userPreferences.useDataDateCurrentDay()) {
            msgLabel.setText("Data Request: " + currentDate.toString("yyyy-MM-dd HH:mm:ss zzz"));
        } else {
            msgLabel.setText("Data Request: " + userPreferences.getDataDate().toString("yyyy-MM-dd"));
        }
        msgLabel.setVisibility(View.VISIBLE);
    }
}
