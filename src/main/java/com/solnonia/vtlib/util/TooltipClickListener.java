/*
 * On click, asks the owning TooltipHelper for a tooltip built from the clicked view's current
 * content description.
 */
package com.solnonia.vtlib.util;

import android.view.View;

class TooltipClickListener implements View.OnClickListener {
    final TooltipHelper owner;

    TooltipClickListener(TooltipHelper owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        this.owner.createTooltip(view, view.getContentDescription());
    }
}
