/*
 * Content URIs for inspection items. The area and join-with-inspection URIs are extra path
 * segments under the item URI, e.g. .../inspection_item/area.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;

/**
 * InspectionItem table definition and uris
 */
public abstract class InspectionItemTable implements ProviderColumns {
    public static final Uri inspectionItemUri = Uri.parse("content://" + AuthorityResolver.authority + "/inspection_item");
    public static final Uri inspectionItemAreaUri = Uri.parse(inspectionItemUri + "/area");
    public static final Uri inspectionItemJoinInspectionUri = Uri.parse(inspectionItemUri + "/inspection_item_join_inspection");
}
