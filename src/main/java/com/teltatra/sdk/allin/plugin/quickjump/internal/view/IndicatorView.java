/*
 * Draws a row of page indicators with one slot marked as selected. Each slot uses a drawable from
 * the XML attributes or, when that drawable is absent, a rotated square filled with one of two
 * paints. Sizes come from dimension resources, which attributes may override in init. onMeasure
 * and onDraw then both lay out count slots of indicatorWidth separated by spacing, starting at the
 * start padding. setCount asks for a new measure, while setCurrentPosition and setSpacing only
 * redraw.
 */
package com.teltatra.sdk.allin.plugin.quickjump.internal.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.plugin.quickjump.R;

public class IndicatorView extends View {

    /**
     * Number of slots; zero leaves the measured width as just the padding and draws nothing.
     */
    private int count;//小数点数量
    /**
     * Index of the slot drawn as selected; setCurrentPosition only stores values from 0 to
     * count-1.
     */
    private int currentPosition;//当前选中的位置
    private int spacing;//间距
    private int indicatorWidth;//指示器宽度
    private int indicatorHeight;//指示器高度
    private Drawable selectedDrawable;//指示器选中图标
    private Drawable unselectedDrawable;//指示器未选中图标
    private Paint paintSelected;//选中图标画笔
    private Paint paintUnselected;//未选中图标画笔
    public IndicatorView(Context context) {
        super(context);
        init(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Resource defaults, kept when an attribute is absent; each attribute read below falls
        // back to them.
        spacing = context.getResources().getDimensionPixelSize(ResUtil.getDimen(getContext(),"allin_teltatra_22px"));
        indicatorWidth = getContext().getResources().getDimensionPixelSize(ResUtil.getDimen(getContext(),"allin_teltatra_16px"));
        TypedArray array = null;
        try {
            array = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView);
            spacing = array.getDimensionPixelSize(R.styleable.IndicatorView_indicatorSpacing, spacing);
            indicatorWidth = array.getDimensionPixelSize(R.styleable.IndicatorView_indicatorWidth, indicatorWidth);
            // Height defaults to the already resolved width, so a view that sets only
            // indicatorWidth gets square slots.
            indicatorHeight = array.getDimensionPixelSize(R.styleable.IndicatorView_indicatorHeight, indicatorWidth);
            selectedDrawable = array.getDrawable(R.styleable.IndicatorView_selectedDrawable);
            unselectedDrawable = array.getDrawable(R.styleable.IndicatorView_unselectedDrawable);

        } catch (Exception e) {
            // If reading fails, fields not yet assigned keep their earlier values and the
            // drawables may stay null, which sends measuring and drawing to the diamond path.
            e.printStackTrace();
        } finally {
            if (array != null) {
                // Recycled in finally so the styled array is returned on both the normal and the
                // failing path.
                array.recycle();
            }
        }
        // 初始化画笔
        paintSelected = new Paint();
        // ARGB colors; the unselected paint has alpha 0x80, so it is partly see-through.
        paintSelected.setColor(0xFFFF6D02);
        paintSelected.setAntiAlias(true);

        paintUnselected = new Paint();
        paintUnselected.setColor(0x80FFFFFF);
        paintUnselected.setAntiAlias(true);
    }




    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        // The drawable size is used only when both drawables exist; with one missing, measuring
        // takes the diamond branch while onDraw still draws the drawable that is present.
        if (selectedDrawable != null && unselectedDrawable != null) {
            int selectedWidth = indicatorWidth;
            // A zero dimension means the drawable's own intrinsic size is used for measuring.
            if (selectedWidth == 0) {
                selectedWidth = selectedDrawable.getIntrinsicWidth();
            }
            int selectedHeight = indicatorHeight;
            if (selectedHeight == 0) {
                selectedHeight = selectedDrawable.getIntrinsicHeight();
            }
            //有小数点时计算总宽度
            if (count > 0) {
                // Example: count 3, width 16 and spacing 22 give 3*16 + 2*22 = 92 before padding.
                width = count * selectedWidth + (count - 1) * spacing;
            }
            width += getPaddingStart() + getPaddingEnd();
            height = selectedHeight + getPaddingTop() + getPaddingBottom();
        } else {
            //没有drawable
            if (count > 0) {
                // 直接按indicatorWidth * count + spacing * (count - 1) 计算
                width = count * indicatorWidth + (count - 1) * spacing;
            }
            width += getPaddingStart() + getPaddingEnd();
            // 高度取决于indicatorWidth
            height = (int) (indicatorWidth * Math.sqrt(2)); // 菱形的对角线长度
            height += getPaddingTop() + getPaddingBottom();
        }
        // resolveSize lets the parent's measure spec cap or replace the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int start = getPaddingStart();

        // Vertical center of the content area between the top and bottom padding.
        int centerY = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom()) / 2;


        // 绘制每个指示点
        for (int i = 0; i < count; i++) {
            int centerX;
            if (i == 0) {
                centerX = start + indicatorWidth / 2; // 第一个点的中心 X 坐标
            } else {
                // This is the first case's formula with i = 0. With width 16, spacing 22 and no
                // padding the centers are 8, 46 and 84, which fits the 92 px measured above.
                centerX = start + i * (indicatorWidth + spacing) + indicatorWidth / 2; // 中间点的中心 X 坐标
            }

            // If currentPosition is not below count, no slot matches and every slot is drawn
            // unselected.
            if (i == currentPosition) {
                if (selectedDrawable != null) {
                    drawDrawable(canvas, selectedDrawable, centerX, centerY);
                } else {
                    drawDiamond(canvas, centerX, centerY, indicatorWidth / 2, paintSelected);
                }
            } else {
                if (unselectedDrawable != null) {
                    drawDrawable(canvas, unselectedDrawable, centerX, centerY);
                } else {
                    drawDiamond(canvas, centerX, centerY, indicatorWidth / 2, paintUnselected);
                }
            }
        }
    }

    private void drawDrawable(Canvas canvas, Drawable drawable, int centerX, int centerY) {
        // Bounds are indicatorWidth by indicatorHeight, centered on the slot, and the drawable is
        // scaled to fill them.
        drawable.setBounds(centerX - indicatorWidth / 2, centerY - indicatorHeight / 2, centerX + indicatorWidth / 2, centerY + indicatorHeight / 2);
        drawable.draw(canvas); // 绘制 Drawable
    }

    private void drawDiamond(Canvas canvas, int centerX, int centerY, int size, Paint paint) {
        // save and restore keep the 45 degree rotation from carrying over to the next slot drawn
        // on the same canvas.
        canvas.save();
        canvas.rotate(45, centerX, centerY); // 围绕中心旋转
        canvas.drawRect(centerX - size, centerY - size, centerX + size, centerY + size, paint); // 绘制菱形
        canvas.restore();
    }

    /**
     * Measures again, since the width depends on the count, and redraws. currentPosition is left
     * as is; if it is not below the new count, no indicator is drawn selected.
     */
    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate(); // 重新绘制视图
    }

    public void setCurrentPosition(int position) {
        // Out-of-range positions, including every position while count is 0, are ignored and the
        // old selection stays.
        if (position >= 0 && position < count) {
            this.currentPosition = position;
            invalidate(); // 重新绘制视图
        }
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        invalidate(); // 重新绘制视图
    }
}
