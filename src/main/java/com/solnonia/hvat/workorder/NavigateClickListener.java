/*
 * Navigate button of a work order list row. It marks the order viewed, then starts navigation to
 * the job site's full address. If no app handles that, it falls back to a maps web URL built from
 * the site's coordinates, and it shows a toast when neither intent can be handled.
 */
package com.solnonia.hvat.workorder;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.model.impl.WorkOrder;

class NavigateClickListener implements View.OnClickListener {

    final WorkOrderCursorAdapter owner;
    final WorkOrder order;
    final JobSite site;

    NavigateClickListener(WorkOrderCursorAdapter parent, WorkOrder order, JobSite site) {
        owner = parent;
        this.order = order;
        this.site = site;
    }

    @Override
    public void onClick(View view) {
        owner.markViewedIfNeeded(order);
        String address = site.getFullAddress();
        Intent navigationIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("google.navigation:q=" + Uri.encode(address, " ,")));
        // resolveActivity returns null when nothing can handle the intent, so checking first
        // avoids an ActivityNotFoundException from startActivity.
        if (navigationIntent.resolveActivity(owner.fragment.getActivity().getPackageManager()) == null) {
            // For latitude 40.1 and longitude -75.2 this gives daddr=40.1,-75.2.
            String geo = String.format("http://maps.google.com/maps?daddr=%s,%s",
                    site.getLatitude(), site.getLongitude());
            navigationIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(geo));
            if (navigationIntent.resolveActivity(owner.fragment.getActivity().getPackageManager()) == null) {
                Toast.makeText(owner.fragment.getActivity(), "No navigation applications found.", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        owner.fragment.getActivity().startActivity(navigationIntent);
    }
}
