/*
 * Opens the comments and media screen for one item. After the same one-second check as
 * CameraClickListener, using the fragment's shared lastClickTime, it packs the item into a
 * MediaReport and starts MediaReportActivity for a result with request code 2.
 */
package com.solnonia.vtlib.form.perform;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.solnonia.vtlib.form.model.InspectionItem;
import com.solnonia.vtlib.media.MediaReport;
import com.solnonia.vtlib.media.MediaReportActivity;

class MediaReportClickListener implements View.OnClickListener {
    final PerformInspectionFragment owner;
    private InspectionItem item;

    public MediaReportClickListener(PerformInspectionFragment owner, InspectionItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        long thisClickTime = SystemClock.elapsedRealtime();

        if (thisClickTime - owner.lastClickTime < 1000) {
            return;
        }
        else {
            owner.lastClickTime = SystemClock.elapsedRealtime();
        }

        MediaReport message = new MediaReport();

        // onActivityResult case 2 depends on this mapping. It parses the reference back to the
        // item id, takes the title as the new comments and takes the pending media as the item's
        // media list.
        message
                .setDescription(item.getItem())
                .setTitle(item.getComments())
                .setPendingMedia(item.getMedia())
                .setReference(Long.toString(item.getId()));

        Intent intent = new Intent(owner.getAppContext(), MediaReportActivity.class);

        intent.putExtra("mediaMessage", message);
        owner.startActivityForResult(intent, 2);
    }
}
