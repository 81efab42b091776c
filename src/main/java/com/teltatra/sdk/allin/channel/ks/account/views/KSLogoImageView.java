/*
 * ImageView that scales its logo to the full view width, keeps the logo's aspect ratio and draws
 * it from the top edge. When there is no drawable, onMeasure uses a fixed height from the
 * "allin_teltatra_47px" dimension so the space stays reserved, and onDraw only paints a
 * transparent rectangle. Any height left below the scaled logo is also painted with the
 * transparent paint.
 */
package com.teltatra.sdk.allin.channel.ks.account.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;

public class KSLogoImageView extends ImageView {
    private Paint mTransparentPaint;

    public KSLogoImageView(Context context) {
        this(context, null);
    }

    public KSLogoImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KSLogoImageView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }


    private void initView() {
        mTransparentPaint = new Paint();
        mTransparentPaint.setColor(Color.TRANSPARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec modes are ignored; the sizes are used as given.
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int height;
        if (getDrawable() == null) {
            height = (int) getResources().getDimension(ResUtil.getDimen(getContext(), "allin_teltatra_47px"));
        } else {
            height = heightSize;
        }
        setMeasuredDimension(widthSize, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable logo = getDrawable();
        if (logo == null) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), mTransparentPaint);
            return;
        }

        int width = getWidth();
        int height = getHeight();

        int drawWidth = logo.getIntrinsicWidth();
        int drawHeight = logo.getIntrinsicHeight();
        // Example: a 600px wide view with a 300x100 logo gives scale 2.0 and a 200px tall logo; in
        // a 250px tall view, rows 200..250 get the transparent rectangle.
        float scaleWidth = (float) width / drawWidth;
        int adjustedHeight = (int) (drawHeight * scaleWidth);

        int left = 0;
        int top = 0;
        int right = width;
        int bottom = adjustedHeight;

        int drawCount = height - adjustedHeight;
        // A logo taller than the view is clipped at the bottom, and no fill rectangle is drawn.
        if (drawCount < 0) {
            drawCount = 0;
        }
        logo.setBounds(left, top, right, bottom);
        logo.draw(canvas);
        if (drawCount > 0) {
            canvas.drawRect(0, bottom, width, height, mTransparentPaint);
        }
    }
}
