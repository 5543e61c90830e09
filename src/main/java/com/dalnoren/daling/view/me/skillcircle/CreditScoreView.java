package com.dalnoren.daling.view.me.skillcircle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A radar chart: one axis per label, spread evenly round the centre starting at the top, with
 * five grid rings; each value is drawn on its axis as a share of maxValue and the points are
 * joined into a filled shape. invalidate(values) redraws it with new values.
 */
public class CreditScoreView extends View {

    private static final int RINGS = 5;

    private float mMaxValue;
    private String[] mLabels;
    private float[] mValues;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CreditScoreView(Context context, float maxValue, String[] labels, float[] values) {
        super(context);
        mMaxValue = maxValue;
        mLabels = labels;
        mValues = values;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(Color.LTGRAY);
        mLinePaint.setStrokeWidth(2);
        mAreaPaint.setColor(Color.argb(0x99, 0xff, 0xa8, 0x00));
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void invalidate(float[] values) {
        mValues = values;
        invalidate();
    }

    private float pointX(int axis, float radius) {
        return getWidth() / 2f + (float) (radius * Math.cos(angle(axis)));
    }

    private float pointY(int axis, float radius) {
        return getHeight() / 2f + (float) (radius * Math.sin(angle(axis)));
    }

    private double angle(int axis) {
        return -Math.PI / 2 + 2 * Math.PI * axis / mLabels.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = mLabels.length;
        if (n < 3) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f - 2.5f * mTextPaint.getTextSize();
        for (int ring = 1; ring <= RINGS; ring++) {
            canvas.drawPath(polygon(radius * ring / RINGS, null), mLinePaint);
        }
        for (int i = 0; i < n; i++) {
            canvas.drawLine(getWidth() / 2f, getHeight() / 2f, pointX(i, radius), pointY(i, radius), mLinePaint);
            float labelRadius = radius + 1.2f * mTextPaint.getTextSize();
            canvas.drawText(mLabels[i], pointX(i, labelRadius), pointY(i, labelRadius) + mTextPaint.getTextSize() / 3, mTextPaint);
        }
        canvas.drawPath(polygon(radius, mValues), mAreaPaint);
    }

    /**
     * The closed shape through the axes at the given radius, each scaled by its value when values
     * are given.
     */
    private Path polygon(float radius, float[] values) {
        Path path = new Path();
        for (int i = 0; i < mLabels.length; i++) {
            float r = radius;
            if (values != null) {
                float value = i < values.length ? values[i] : 0;
                r = radius * Math.max(0, Math.min(value, mMaxValue)) / mMaxValue;
            }
            if (i == 0) {
                path.moveTo(pointX(i, r), pointY(i, r));
            } else {
                path.lineTo(pointX(i, r), pointY(i, r));
            }
        }
        path.close();
        return path;
    }
}
