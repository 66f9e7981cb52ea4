/*
 * Builds an unsaved asset Inspection from request extras. It checks the truck and trailer ids
 * first, then the inspector type, then the trip type. Each failed check stores an error code in
 * errorCode and returns null. A successful build gets form-based items, taken from the "Tractor"
 * form when a vehicle id is given and the "Trailer" form when a trailer id is given, followed by
 * the default items. A caller builds first and reads getErrorCode only when the result is null. A
 * new builder's code stays 0 until a build fails.
 */
package com.solnonia.hos_integration.tasks;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hos_integration.query.FormQuery;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.form.model.Form;
import com.solnonia.vtlib.form.model.FormField;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.form.model.Inspection.InspectionType;
import com.solnonia.vtlib.form.model.Inspection.InspectorType;
import com.solnonia.vtlib.form.model.Inspection.TripType;
import com.solnonia.vtlib.form.model.InspectionItem;
import com.solnonia.vtlib.util.InspectionHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.joda.time.DateTime;

public class InspectionBuilder {
    private static final String TAG = InspectionBuilder.class.getSimpleName();

    private Context context;
    private IVtAccount account;
    /**
     * Holds the code of the last failed build: 6 when both ids are missing, 4 when the inspector
     * type is invalid, 5 when the trip type is invalid.
     */
    private int errorCode;

    public InspectionBuilder(Context context, IVtAccount account) {
        this.context = context;
        this.account = account;
    }

    public Inspection buildInspection(Bundle parameters) {
        Inspection inspection = null;
        // One timestamp serves as the begin time and as every form item's timestamp, so they all
        // match.
        DateTime now = DateTime.now();
        // A missing extra becomes "" and whitespace is trimmed, so an id of "  " counts as absent.
        String vehicleId = parameters.getString("vehicleId", "").trim();
        String trailerId = parameters.getString("trailerId", "").trim();

        // A single id is enough. Only the case where both ids are empty fails, for example
        // vehicleId "  " with no trailerId.
        if (vehicleId.length() == 0 && trailerId.length() == 0) {
            // neither a truck nor a trailer was given
            errorCode = 6;

            return null;
        }

        InspectorType inspectorType = null;
        try {
            // valueOf needs the exact enum constant name. A missing extra becomes "", which throws
            // IllegalArgumentException and ends up here.
            inspectorType = InspectorType.valueOf(parameters.getString("inspectorType", ""));
        } catch (IllegalArgumentException e) {
            // invalid inspector type
            errorCode = 4;
            Log.e(TAG, e.getLocalizedMessage());
            return inspection;
        }

        TripType tripType = null;
        try {
            // The trip type is checked only after the inspector type passes, so a request with
            // both invalid reports 4.
            tripType = TripType.valueOf(parameters.getString("tripType", ""));
        } catch (IllegalArgumentException e) {
            // invalid trip type
            errorCode = 5;
            Log.e(TAG, e.getLocalizedMessage());
            return inspection;
        }

        // certifyMessage has no default, so Bundle returns null when the extra is absent. The
        // location is set to NaN coordinates and an empty address instead of being filled from the
        // device.
        inspection = new Inspection()
                .setCertifyMessage(parameters.getString("certifyMessage"))
                .setInspectionType(InspectionType.Asset)
                .setInspectionItems(buildInspectionItems(now, vehicleId, trailerId))
                .setInspectorType(inspectorType)
                .setTripType(tripType)
                .setUserId(account.getUserPrefs().getUserId())
                .setBeginTime(now)
                .setTruckId(vehicleId)
                .setTrailerId(trailerId)
                .setAddress("")
                .setLatitude(Double.NaN)
                .setLongitude(Double.NaN);

        return inspection;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Items are appended in a fixed order: tractor form, trailer form, then defaults. A form with
     * no match is skipped without an error, so an inspection can carry only default items.
     */
    private List<InspectionItem> buildInspectionItems(DateTime now, String truckId, String trailerId) {
        List<InspectionItem> result = new ArrayList<>();
        FormQuery formQuery = new FormQuery(context);
        if (truckId.length() > 0) {
            Form form = formQuery.getFormByItem("Tractor");
            if (form != null)
                result.addAll(buildFormItems(form, now));
        }

        if (trailerId.length() > 0) {
            Form form = formQuery.getFormByItem("Trailer");
            if (form != null)
                result.addAll(buildFormItems(form, now));
        }

        result.addAll(getDefaultItems());

        return result;
    }

    private List<InspectionItem> getDefaultItems() {
        List<InspectionItem> result = new ArrayList<>();
        // Default items are loaded for the account AccountUtils reports as current, not for the
        // builder's account field.
        Iterator<InspectionItem> iterator = InspectionHelper
                .loadInspectionItems(context, AccountUtils.getCurrentAccount(context))
                .iterator();

        while (iterator.hasNext()) {
            InspectionItem item = iterator.next();
            // Form-built items carry their form's name, and defaults get an empty form name, which
            // tells the two apart.
            item.setFormName("");
            result.add(item);
        }

        return result;
    }

    private List<InspectionItem> buildFormItems(Form form, DateTime now) {
        List<InspectionItem> result = new ArrayList<>();
        List<FormField> formFields = form.getFormFields();
        ListIterator<FormField> iterator = formFields.listIterator();

        while (iterator.hasNext()) {
            FormField formField = iterator.next();
            // TextUtils.isEmpty treats null and "" alike, so unnamed form fields yield no item.
            if (!TextUtils.isEmpty(formField.getName())) {
                InspectionItem item = InspectionHelper
                        .createInspectionItem(formField)
                        .setFormName(form.getName());
                item.setTimeStamp(now);
                result.add(item);
            }
        }

        return result;
    }
}
