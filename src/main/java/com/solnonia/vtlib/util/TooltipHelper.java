/*
 * Shows a view's content description as a Toast, a text bubble above a down arrow, placed above or
 * below the view. attachTooltip stores the text and installs a TooltipClickListener that calls
 * createTooltip on click. createTooltip measures the bubble, centres the Toast on the view, shows
 * it, then sets the arrow's left margin toward the view's centre. The static currentToast is
 * shared by every helper, so each new tooltip cancels the previous one.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.vtlib.ColorIds;
import com.solnonia.vtlib.DimenRes;
import com.solnonia.vtlib.DrawableIds;

public class TooltipHelper {

    private static Toast currentToast;

    public void attachTooltip(View view, CharSequence tooltipText) {
        // The text is read back from the content description at click time, so later changes to
        // the description change the tooltip.
        view.setContentDescription(tooltipText);
        view.setOnClickListener(new TooltipClickListener(this));
    }

    final Toast createTooltip(View view, CharSequence contentDescription) {

        // Null or empty text shows nothing and returns null.
        if (TextUtils.isEmpty(contentDescription)) {
            return null;
        } else {
            int[] anchorPoint = new int[2];
            Rect frame = new Rect();

            view.getLocationOnScreen(anchorPoint);
            view.getWindowVisibleDisplayFrame(frame);

            Context context = view.getContext();

            int width = view.getWidth();
            int height = view.getHeight();
            int anchorX = anchorPoint[0] + width / 2;
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // 48dp in pixels, e.g. 96 px at density 2; a view whose top is nearer the screen top
            // than this gets the tooltip below it.
            int windowHeight = (int) (48 * context.getResources().getDisplayMetrics().density);

            LinearLayout tooltipContainer = new LinearLayout(context);
            LinearLayout tooltipLayout = new LinearLayout(context);
            LinearLayout arrowLayout = new LinearLayout(context);

            tooltipContainer.setOrientation(LinearLayout.VERTICAL);
            arrowLayout.setOrientation(LinearLayout.VERTICAL);

            tooltipLayout.setOrientation(LinearLayout.HORIZONTAL);
            tooltipLayout.setBackgroundResource(ColorIds.violation_tooltiptext_bg);
            tooltipLayout.setPadding(10, 10, 10, 10);

            tooltipContainer.setPadding(0, 0, 0, 10);

            TextView tooltipText = new TextView(context);
            TextView tooltipArrow = new TextView(context);

            tooltipText.setText(contentDescription);

            tooltipText.setMaxWidth((int) dpToPx(context, 320));

            tooltipText.setTextColor(Color.WHITE);
            tooltipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(DimenRes.textSizeExtraSmall));

            tooltipArrow.setBackgroundResource(DrawableIds.tooltip_arrow_down);

            tooltipArrow.setWidth(30);
            tooltipArrow.setHeight(31);

            LinearLayout.LayoutParams arrowLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            arrowLayoutParams.gravity = Gravity.CENTER;
            tooltipArrow.setLayoutParams(arrowLayoutParams);

            tooltipLayout.addView(tooltipText);
            arrowLayout.addView(tooltipArrow);

            tooltipContainer.addView(tooltipLayout);
            tooltipContainer.addView(arrowLayout);

            // Measuring without constraints gives the bubble's natural size, which the vertical
            // placement and the arrow offset need.
            tooltipContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            if (currentToast != null) {
                currentToast.cancel();
            }

            currentToast = new Toast(context);
            currentToast.setView(tooltipContainer);
            currentToast.setDuration(Toast.LENGTH_SHORT);

            boolean toastAbove = anchorPoint[1] < windowHeight;
            int tooltipHeight = tooltipContainer.getMeasuredHeight();
            int y;
            if (toastAbove) {
                // Below the view: the Toast's top sits 20 px above the view's bottom edge,
                // measured within the visible frame.
                y = anchorPoint[1] - frame.top + height - 20;

                // CENTER_HORIZONTAL plus an offset of anchorX - screenWidth/2 centres the Toast on
                // the view; screen 1080 and anchorX 900 give offset 360.
                currentToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, anchorX - screenWidth / 2, y);
            } else {
                // Above the view, e.g. top 500, height 60 and tooltip height 100 give y 360.
                y = anchorPoint[1] - height - tooltipHeight + 20;

                currentToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, anchorX - screenWidth / 2, y);
            }

            currentToast.show();


            int toastViewWidth = currentToast.getView().getMeasuredWidth();

            int viewLeft = anchorPoint[0];

            boolean left = currentToast.getXOffset() > 0;
            boolean right = currentToast.getXOffset() < 0;

            // Left edge the Toast would have if centred at that offset; anchorInToast is the
            // view's centre relative to it, and subtracting 15, half the 30 px arrow, centres the
            // arrow.
            int toastX = screenWidth / 2 + currentToast.getXOffset() - toastViewWidth / 2;
            int anchorInToast = anchorX - toastX;

            // Horizontal position of the arrow inside the tooltip
            int toastViewX;
            // A zero offset centres the arrow on the anchor. The left and right branches use the
            // screen edge when the Toast would be clipped there.
            if (right) {
                // View left of centre with the Toast running past the left screen edge: the arrow
                // is placed from the screen's left edge instead.
                toastViewX = width / 2 + viewLeft - 15;

                if (toastX > 0) {
                    toastViewX = anchorInToast - 15;
                }
            } else {
                toastViewX = anchorInToast - 15;
            }

            if (left) {
                // Toast pinned to the right edge: screen 1080, width 400 and anchorX 1000 give
                // 305, the anchor's place in a Toast starting at 680, minus 15.
                toastViewX = anchorX - (screenWidth - toastViewWidth / 2) + toastViewWidth / 2 - 15;

                if (toastX + toastViewWidth < screenWidth) {
                    toastViewX = anchorInToast - 15;
                }
            }

            // These are the same params given to tooltipArrow earlier, so changing them moves the
            // arrow.
            arrowLayoutParams.gravity = Gravity.LEFT;
            arrowLayoutParams.setMargins(toastViewX, 0, 0, 0);
            tooltipArrow.setLeft(toastViewX);
        }

        return currentToast;
    }


    private float dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return dp * density;
    }
}
