/*
 * Finds the item that records how an inspection finished. This is the checked outcome in the
 * "Finish" area, among three fixed outcome names.
 */
package com.solnonia.hos_integration.query;

import android.content.Context;
import android.database.Cursor;

import com.solnonia.vtlib.form.model.InspectionItem;
import com.solnonia.vtlib.provider.InspectionItemTable;
import com.solnonia.vtlib.provider.forms.InspectionItemDbAdapter;

import java.util.ArrayList;

public class InspectionItemQuery extends InspectionItemDbAdapter {
    public InspectionItemQuery(Context context) {
        super(context);
    }

    /**
     * The six arguments bind in order to the six placeholders. For id 42 the query reads
     * inspectionId = "42", area = "Finish", item IN ("Defects Corrected", "Condition
     * Satisfactory", "Condition Unsatisfactory"), and value = "true". ExportedActivity passes in
     * the id taken from "inspectionFinishId".
     */
    public InspectionItem findInspectionResult(long inspectionId) {
        ArrayList<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(Long.toString(inspectionId));
        selectionArgs.add("Finish");
        selectionArgs.add("Defects Corrected");
        selectionArgs.add("Condition Satisfactory");
        selectionArgs.add("Condition Unsatisfactory");
        selectionArgs.add("true");

        Cursor cursor = getContentResolver().query(InspectionItemTable.inspectionItemUri, null,
                "inspectionId = ? AND area = ? AND item IN (?, ?, ?) AND value = ?",
                selectionArgs.toArray(new String[selectionArgs.size()]), null);

        // readOne decodes a single matching row into an InspectionItem.
        return (InspectionItem) readOne(cursor);
    }
}
