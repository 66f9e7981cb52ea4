/*
 * Helpers for inspection forms. They convert id lists to and from comma-separated text, parse the
 * item definitions from an XML resource, query stored inspections for a driver's day, and build
 * the item object that matches a form field's type. The query methods return null instead of an
 * empty list, and hasInspectionOfTripType relies on that.
 */
package com.solnonia.vtlib.util;

import android.accounts.Account;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.vtlib.XmlIds;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.form.model.BooleanItem;
import com.solnonia.vtlib.form.model.DecimalItem;
import com.solnonia.vtlib.form.model.FormField;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.form.model.Inspection.TripType;
import com.solnonia.vtlib.form.model.InspectionItem;
import com.solnonia.vtlib.form.model.TextItem;
import com.solnonia.vtlib.form.model.TriStateItem;
import com.solnonia.vtlib.model.parser.InspectionXmlParser;
import com.solnonia.vtlib.provider.forms.InspectionProvider;

import java.util.ArrayList;
import java.util.List;

public final class InspectionHelper {

    /**
     * Joins with commas and no spaces, e.g. [3, 17] becomes "3,17", which splitIds reads back.
     */
    public static String joinIds(List<Long> ids) {
        return TextUtils.join(",", ids);
    }

    /**
     * Expects the format joinIds writes. An empty string splits to one empty token, and text with
     * spaces fails to parse; both throw NumberFormatException.
     */
    public static List<Long> splitIds(String idsText) {
        List<Long> ids = new ArrayList<Long>();

        String[] idsTextArray = idsText.split(",");

        for (String idText: idsTextArray) {
            ids.add(Long.parseLong(idText));
        }

        return ids;
    }

    public static List<InspectionItem> loadInspectionItems(Context ctx, Account vtAccount) {
        XmlResourceParser xml = ctx.getResources().getXml(XmlIds.inspection_finish);

        // The parser is closed in finally, so the resource is released even when parsing throws.
        try {
            InspectionXmlParser parser = new InspectionXmlParser(ctx);

            return parser.parseFormItemStream(xml, vtAccount);
        } finally {
            xml.close();
        }
    }

    public static List<Inspection> loadInspections(IUserPreferences prefs, IDriverDaily daily) {
        InspectionProvider inspectionProvider = new InspectionProvider(VtApplication.getInstance());

        List<Inspection> inspections = inspectionProvider.getInspectionsForDay(prefs.getUserId(), daily);

        // An empty result becomes null, so callers must test for null rather than for emptiness.
        return (inspections != null && inspections.size() > 0) ? inspections : null;
    }

    /**
     * Same null-for-empty rule as loadInspections, but queries getCertifiedInspections filtered by
     * the daily's vehicle and trailer ids.
     */
    public static List<Inspection>loadInspectionsForVehicleAndTrailer(IUserPreferences prefs, IDriverDaily daily) {
        InspectionProvider inspectionProvider = new InspectionProvider(VtApplication.getInstance());

        List<Inspection> inspections = inspectionProvider.getCertifiedInspections(
                prefs.getUserId(), daily, daily.getVehicleId(), daily.getTrailerId());

        return (inspections != null && inspections.size() > 0) ? inspections : null;
    }

    public static InspectionItem createInspectionItem(FormField formField) {
        InspectionItem formItem = null;

        switch (formField.getType()) {
            case BOOLEAN:
                formItem = new BooleanItem();
                break;
            case DECIMAL:
                formItem = new DecimalItem();
                break;
            case TEXT:
                formItem = new TextItem();
                break;
            case TRISTATE:
                formItem = new TriStateItem();
                break;
            // Any type outside the four handled ones throws, so formItem is never null when
            // setFormItem runs.
            default:
                throw new IllegalArgumentException("Unknown ItemType Type: " + formField.getType().getType());
        }

        formItem.setFormItem(formField);

        return formItem;
    }

    public static boolean hasInspectionOfTripType(IUserPreferences prefs, IDriverDaily daily, TripType tripType) {
        List<Inspection> inspections = loadInspections(prefs, daily);

        if (inspections != null) {
            for (Inspection inspection: inspections) {
                // Returns on the first match; a null from loadInspections means no inspections and
                // yields false.
                if (inspection.getTripType() == tripType) return true;
            }
        }

        return false;
    }
}
