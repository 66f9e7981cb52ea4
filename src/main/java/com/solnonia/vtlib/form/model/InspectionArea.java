/*
 * Tracks progress through one named area of an inspection form: how many of its items exist, how
 * many are done, and which form it belongs to. isComplete combines these counts with a special
 * case for the closing area.
 */
package com.solnonia.vtlib.form.model;

import com.solnonia.hoslib.model.IInspectionArea;

public class InspectionArea implements IInspectionArea {
    /**
     * Name and form name start as empty strings rather than null, so isComplete can call
     * equalsIgnoreCase on a fresh instance.
     */
    private String areaName = "";
    private int itemsTotalCounts = 0;
    private int itemsDoneCounts = 0;
    private String formName = "";

    @Override
    public String getName() {
        return areaName;
    }

    @Override
    public IInspectionArea setName(String name) {
        areaName = name;
        return this;
    }

    @Override
    public String getFormName() {
        return formName;
    }

    @Override
    public InspectionArea setFormName(String value) {
        formName = value;
        return this;
    }

    @Override
    public int getInspectionItemsTotalCounts() {
        return itemsTotalCounts;
    }

    @Override
    public InspectionArea setInspectionItemTotalCount(int count) {
        itemsTotalCounts = count;
        return this;
    }

    @Override
    public int getInspectionItemsDoneCounts() {
        return itemsDoneCounts;
    }

    @Override
    public InspectionArea setInspectionItemsDoneCounts(int count) {
        itemsDoneCounts = count;
        return this;
    }

    @Override
    public boolean isComplete() {
        // An area named "Finish" in any letter case is never complete. For any other area, 5 done
        // out of 5 is complete, 4 out of 5 is not, and 0 out of 0 counts as complete.
        return !getName().equalsIgnoreCase("Finish") && getInspectionItemsDoneCounts() == getInspectionItemsTotalCounts();
    }
}
