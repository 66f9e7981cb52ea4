package com.solnonia.vtlib.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A countdown clock drawn as an open arc (a circle with a gap at the bottom). The finished part of
 * the arc is progress/max of the sweep; the value text sits in the middle, an optional suffix after
 * it and a caption in the gap. The state (0 stopped, 1 running) is kept for CountdownDialog, which
 * colours a running clock by the time left and a stopped one with the stopped colour.
 */
public class ArcProgress extends View {
    private static final float ARC_ANGLE = 288f;

    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF arcBounds = new RectF();

    // Running until told otherwise, so clocks whose state is never set take the colours of the time left.
    private int state = 1;
    private int max = 100;
    private int progress;
    private int finishedStrokeColor = Color.WHITE;
    private int unfinishedStrokeColor = Color.rgb(72, 106, 176);
    private int textColor = Color.WHITE;
    private String valueText = "";
    private String suffixText = "";
    private boolean suffixDisplay;
    private String bottomSubtext = "";

    private int defaultSize;
    private float strokeWidth;
    private float textSize;
    private float suffixTextSize;
    private float bottomTextSize;

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        defaultSize = (int) (100 * density);
        strokeWidth = 4 * density;
        textSize = 24 * scaledDensity;
        suffixTextSize = 15 * scaledDensity;
        bottomTextSize = 10 * scaledDensity;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        // Kept within 0..max so the sweep never runs past the arc.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        finishedStrokeColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setValueText(String text) {
        valueText = text == null ? "" : text;
        invalidate();
    }

    public void setBottomSubtext(String text) {
        bottomSubtext = text == null ? "" : text;
        invalidate();
    }

    public void setSuffixDisplay(boolean display) {
        suffixDisplay = display;
        invalidate();
    }

    public void setSuffixText(String text) {
        suffixText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A square: the smaller of the sizes given, or defaultSize where a side is left open.
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float half = strokeWidth / 2f;
        arcBounds.set(half, half, width - half, height - half);

        float startAngle = 270f - ARC_ANGLE / 2f;
        float finishedSweep = ARC_ANGLE * progress / max;

        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(unfinishedStrokeColor);
        canvas.drawArc(arcBounds, startAngle + finishedSweep, ARC_ANGLE - finishedSweep, false, arcPaint);
        if (finishedSweep > 0) {
            arcPaint.setColor(finishedStrokeColor);
            canvas.drawArc(arcBounds, startAngle, finishedSweep, false, arcPaint);
        }

        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        float valueWidth = textPaint.measureText(valueText);
        float suffixWidth = 0;
        if (suffixDisplay) {
            textPaint.setTextSize(suffixTextSize);
            suffixWidth = textPaint.measureText(suffixText);
        }
        float textX = (width - valueWidth - suffixWidth) / 2f;
        textPaint.setTextSize(textSize);
        float textY = (height - (textPaint.descent() + textPaint.ascent())) / 2f;
        canvas.drawText(valueText, textX, textY, textPaint);
        if (suffixDisplay) {
            textPaint.setTextSize(suffixTextSize);
            canvas.drawText(suffixText, textX + valueWidth, textY, textPaint);
        }

        if (bottomSubtext.length() > 0) {
            // Centred in the gap of the arc.
            textPaint.setTextSize(bottomTextSize);
            float gapCenterY = height / 2f
                    + (height / 2f) * (float) Math.cos(Math.toRadians((360f - ARC_ANGLE) / 2f));
            float bottomY = gapCenterY - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(bottomSubtext, (width - textPaint.measureText(bottomSubtext)) / 2f, bottomY, textPaint);
        }
    }
}
