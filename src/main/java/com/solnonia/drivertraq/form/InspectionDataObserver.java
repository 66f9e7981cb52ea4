/*
 * Refreshes the owning inspection form fragment when watched content changes, with the work chosen
 * by the changed table URI. A user change reruns setup, and an account property, form or media
 * form change reloads forms. A driver daily change refreshes assets, and a user preference change
 * reloads preferences and the header. Whatever the URI, the inspection list is reloaded
 * afterwards.
 */
package com.solnonia.drivertraq.form;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.AccountPropertyTable;
import com.solnonia.vtlib.provider.DriverDailyTable;
import com.solnonia.vtlib.provider.FormTable;
import com.solnonia.vtlib.provider.MediaFormTable;
import com.solnonia.vtlib.provider.UserPreferenceTable;
import com.solnonia.vtlib.provider.UserTable;

class InspectionDataObserver extends ContentObserver {

        final InspectionFormFragment owner;

        /**
         * The handler sets which thread the onChange callbacks run on.
         */
        InspectionDataObserver(InspectionFormFragment owner, Handler handler) {
            super(handler);
            this.owner = owner;
        }

        @Override public void onChange(boolean selfChange, Uri uri) {
            if (uri.equals(UserTable.contentUri)) {
                owner.onInspectionSetup();
            } else if (uri.equals(AccountPropertyTable.contentUri) || uri.equals(FormTable.contentUri) || uri.equals(MediaFormTable.contentUri)) {
                owner.loadForms();
            } else if (uri.equals(DriverDailyTable.driverDailyUri)) {
                owner.refreshAssets();
            } else if (uri.equals(UserPreferenceTable.contentUri)) {
                owner.loadPreferences();
                owner.refreshHeader();
            }
            // Runs for every URI, including one that matches no branch above.
            owner.reloadInspections();
        }

        @Override
        public void onChange(boolean selfChange) {
            // A change reported without a URI is handled as a user table change, so it reruns
            // setup and then reloads inspections.
            onChange(selfChange, UserTable.contentUri);
        }
    }
