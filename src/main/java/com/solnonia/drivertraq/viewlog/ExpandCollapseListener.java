/*
 * Opens or closes one group of the fragment's expandable log list. It then swaps which of the
 * row's two arrow buttons is visible, so the arrow shown matches the next action.
 */
package com.solnonia.drivertraq.viewlog;

import android.view.View;

class ExpandCollapseListener implements View.OnClickListener {
    final HosListAdapter adapter;
    private int groupPosition;
    private EventRowHolder holder;

    public ExpandCollapseListener(HosListAdapter adapter, int groupPosition, EventRowHolder holder) {
        this.adapter = adapter;
        this.groupPosition = groupPosition;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The list's own expanded state decides the branch, not which button was tapped, so both
        // arrows share this listener.
        if (adapter.fragment.logList.isGroupExpanded(groupPosition)) {
            adapter.fragment.logList.collapseGroup(groupPosition);
            holder.expandButton.setVisibility(View.VISIBLE);
            holder.collapseButton.setVisibility(View.GONE);
        } else {
            adapter.fragment.logList.expandGroup(groupPosition);
            holder.expandButton.setVisibility(View.GONE);
            holder.collapseButton.setVisibility(View.VISIBLE);
        }
    }
}
