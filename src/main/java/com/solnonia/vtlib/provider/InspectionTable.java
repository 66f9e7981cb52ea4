/*
 * Content URIs for inspections, their fields, and an inspection_join_fields path nested under
 * inspections. InspectionProvider reads rows through the first URI and field values through the
 * second.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

/**
 * Inspection table definition.
 */
public abstract class InspectionTable implements ProviderColumns {
    public static final Uri inspectionUri = Uri.parse("content://" + AuthorityResolver.authority + "/inspection");
    public static final Uri inspectionFieldUri = Uri.parse("content://" + AuthorityResolver.authority + "/inspection_field");
    public static final Uri inspectionJoinFieldsUri = Uri.parse("content://" + AuthorityResolver.authority + "/inspection/inspection_join_fields");
}
