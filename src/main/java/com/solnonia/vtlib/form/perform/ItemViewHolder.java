/*
 * Caches the views of one inspection item row, so bindItemRow looks them up once per inflated row
 * and reuses them through the view tag. SeverityIconClickListener and SeveritySelectedListener
 * keep the holder, so they can open severitySpinner and update severityIcon of the row they were
 * bound to.
 */
package com.solnonia.vtlib.form.perform;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnonia.vtlib.ViewIds;

class ItemViewHolder {
    final PerformInspectionFragment owner;
    LinearLayout itemLayout;
    /**
     * Emptied and refilled with a freshly created editor view by addItemEditor on every bind.
     */
    FrameLayout editorContainer;
    ImageView severityIcon;
    TextView subItemNameView;
    ImageView subItemImageView;
    Spinner severitySpinner;
    LinearLayout repairUpdateLayout;
    TextView repairStatusView;
    TextView repairNotesView;
    ImageButton cameraButton;
    TextView imageCountView;
    TextView commentsView;
    View commentsButton;
    /**
     * Shown over the row only while the inspection is CERTIFIED; taps on it open the uncertify
     * confirmation.
     */
    View uncertifyOverlay;

    /**
     * Each view is found once here. commentsButton and uncertifyOverlay stay plain View references
     * because bindItemRow only sets their click listener and visibility.
     */
    public ItemViewHolder(PerformInspectionFragment owner, View row) {
        this.owner = owner;
        commentsButton = row.findViewById(ViewIds.btnComments);
        cameraButton  = (ImageButton)row.findViewById(ViewIds.btnCamera);
        editorContainer = (FrameLayout) row.findViewById(ViewIds.editorContainer);
        severityIcon = (ImageView) row.findViewById(ViewIds.ivSeverity);
        severitySpinner = (Spinner) row.findViewById(ViewIds.spnSeverity);
        commentsView = (TextView) row.findViewById(ViewIds.tvComments);
        imageCountView = (TextView)row.findViewById(ViewIds.txtImageCount);
        repairNotesView = (TextView)row.findViewById(ViewIds.lblRepairNotes);
        repairStatusView = (TextView)row.findViewById(ViewIds.lblRepairStatus);
        subItemNameView = (TextView)row.findViewById(ViewIds.lblSubItemName);
        subItemImageView = (ImageView)row.findViewById(ViewIds.lblSubItemImage);
        repairUpdateLayout = (LinearLayout)row.findViewById(ViewIds.llRepairUpdate);
        itemLayout = (LinearLayout)row.findViewById(ViewIds.itemLayout);
        uncertifyOverlay = row.findViewById(ViewIds.uncertifyOverlay);
    }
}
