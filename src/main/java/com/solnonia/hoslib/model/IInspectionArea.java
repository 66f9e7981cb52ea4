/*
 * One inspection area of a form, with counts of items done and in total. Every setter returns the
 * area for chaining, and isComplete reports its completion state.
 */
package com.solnonia.hoslib.model;

public interface IInspectionArea
{
    String getName();

    IInspectionArea setName(String name);

    int getInspectionItemsDoneCounts();

    IInspectionArea setInspectionItemsDoneCounts(int inspectionItemsDone);

    int getInspectionItemsTotalCounts();

    IInspectionArea setInspectionItemTotalCount(int inspectionItemsTotal);

    String getFormName();

    IInspectionArea setFormName(String formName);

    boolean isComplete();
}
