/*
 * Stand-in for the circle-progress library's DonutProgress, which no registry serves: a View that
 * draws a ring, filled clockwise from the top for progress/max, with a text in its middle.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRingBounds = new RectF();
    private int mMax = 100;
    private float mProgress;
    private String mText = "";

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        // attrs are only passed to View: the library reads its donut_* attributes from them, but
        // this stub always uses the fixed colours and sizes set below.
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(10 * density);
        mRingPaint.setColor(Color.rgb(0xCF, 0xD8, 0xDC));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(10 * density);
        mProgressPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(20 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mRingPaint.getStrokeWidth() / 2;
        mRingBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(mRingBounds, mRingPaint);
        if (mMax > 0) {
            canvas.drawArc(mRingBounds, -90, 360 * mProgress / mMax, false, mProgressPaint);
        }
        float textY = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mText, getWidth() / 2f, textY, mTextPaint);
    }
}
