/*
 * Supplies one grid cell per violation for the grid built by ViolationCircleRenderer. Each cell is
 * a fixed-size layout holding a centered circle. The circle's text and content description come
 * from the labels and toolTips arrays at the same position, and its background drawable depends on
 * the violation's rule type.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonia.hoslib.model.IDriverViolation;
import com.solnonia.vtlib.DimenRes;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.ResStyles;

import java.util.List;

class ViolationCircleAdapter extends BaseAdapter {
    final ViolationCircleRenderer renderer;
    private Context context;
    private List<IDriverViolation> violations;

    // Labels and tooltip texts of the violations
    private String[] labels;
    /**
     * Indexed in parallel with violations, so both arrays must be at least as long as the list.
     */
    private String[] toolTips;

    public ViolationCircleAdapter(ViolationCircleRenderer renderer, Context context, List<IDriverViolation> list,
        String[] labels, String[] toolTips) {
        this.renderer = renderer;
        this.violations = list;
        this.context = context;
        this.labels = labels;
        this.toolTips = toolTips;
    }

    public int getCount() {
        return violations.size();
    }

    public Object getItem(int position) {
        return violations.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, since the list has no other key.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        TextView tv;
        LinearLayout ll;

        // New views are built on every call; convertView is not used.
        tv = new TextView(context);
        ll = new LinearLayout(context);

        IDriverViolation iViolation = violations.get(position);

        // One pixel size is used for the text's width and height and for the cell's layout size.
        int mCircleSize = context.getResources().getDimensionPixelSize(DimenRes.ViolationsCircleSize);

        String newLabel = labels[position];
        tv.setText(newLabel);
        tv.setContentDescription(toolTips[position]);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
        tv.setGravity(Gravity.CENTER);
        params.setMargins(5, 0, 0, 5);
        tv.setLayoutParams(params);

        // API levels above 22 use the context-free setTextAppearance; older levels need the
        // overload that takes a context.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            tv.setTextAppearance(ResStyles.ViolationCircle);
        } else {
            tv.setTextAppearance(context, ResStyles.ViolationCircle);
        }

        // A rule type whose name begins with "CA" gets the CA circle; every other rule type gets
        // the USA circle.
        if (iViolation.getDrivingRuleType().name().startsWith("CA")) {
            tv.setBackgroundResource(DrawableIds.violation_circle_ca);
        } else {
            tv.setBackgroundResource(DrawableIds.violation_circle_usa);
        }

        tv.setWidth(mCircleSize);
        tv.setHeight(mCircleSize);

        ll.setLayoutParams(new AbsListView.LayoutParams(mCircleSize, mCircleSize));

        // The tooltip text is the content description, which was set from toolTips at this
        // position.
        renderer.accessibility.attachTooltip(tv, tv.getContentDescription());

        ll.setLayoutParams(new AbsListView.LayoutParams(mCircleSize, mCircleSize));
        ll.addView(tv);
        return ll;
    }
}
