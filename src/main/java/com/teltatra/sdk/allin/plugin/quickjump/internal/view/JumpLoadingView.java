/*
 * Draws a loading spinner: a rounded background filling the view and an arc inset from its edges,
 * animated by advancing the start angle on every draw. onDraw schedules its own next frame 30 ms
 * later, so the animation runs for as long as the view keeps being drawn. onSizeChanged builds
 * both rectangles that onDraw uses.
 */
package com.teltatra.sdk.allin.plugin.quickjump.internal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class JumpLoadingView extends View {

    private int COLOR_CIRCLE = Color.WHITE;
    private int COLOR_BACKGROUND = Color.parseColor("#88000000");

    private int mWidth;
    private int mHeight;
    private RectF mRectF;
    private RectF mCircleRectF;
    private Paint mPaint;
    private Paint mBackPaint;

    private float mArcWidth;//圆环的宽度
    private float mStartAngle = 0;//初始角度

    public JumpLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    public JumpLoadingView(Context context) {
        this(context, null);
    }

    public JumpLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /*初始化*/
    private void initAttrs(Context context, AttributeSet attrs) {
        // Example: at density 3 this is (int) (9 + 0.5) = 9 px of stroke.
        mArcWidth = dip2px(context, 3);//圆环的宽度
        mPaint = new Paint();
        mBackPaint = new Paint();
        mBackPaint.setColor(COLOR_BACKGROUND);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mArcWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = getWidth();
        mHeight = getHeight();
        mRectF = new RectF(0, 0, mWidth, mHeight);
        // The arc is inset by four stroke widths on each side, which is 36 px with the 9 px stroke
        // above, so the round stroke stays inside the background.
        mCircleRectF = new RectF(mArcWidth * 4, mArcWidth * 4, mWidth - mArcWidth * 4, mHeight - mArcWidth * 4);
        mPaint.setColor(COLOR_CIRCLE);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(mRectF, 10, 10, mBackPaint);
        canvas.save();
        canvas.rotate(mStartAngle / 360, mWidth / 2, mHeight / 2);
        // The sweep is 360 minus the start angle, so the arc shrinks as the start advances: at 90
        // it covers 270 degrees, and at 360 it covers none.
        canvas.drawArc(mCircleRectF, mStartAngle, 360 - mStartAngle, false, mPaint);
        canvas.restore();
        // The reset is checked after drawing, so angles 0 through 730 are drawn and the frame
        // after 730 shows 10.
        if (mStartAngle > 360 * 2) {
            mStartAngle = 0;
        }
        mStartAngle += 10;
        // Schedules the next frame, which keeps the animation going without any outside timer.
        postInvalidateDelayed(30);

    }


    //dp转px
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel.
        return (int) (dpValue * scale + 0.5f);
    }


}
