/*
 * Stands in for com.aigestudio.wheelpicker.WheelPicker (library not served by any registry here).
 * Only what the app calls: a vertical wheel of text items; the centre row is the selected one.
 * Drag or fling to move the selection (it snaps to the nearest row), or tap a row to select it.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    /**
     * Fixed at five rows here. The library's wheel instead takes its visible item count from a
     * layout attribute or setter.
     */
    private static final int VISIBLE_ITEMS = 5;
    private List data = new ArrayList();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint();
    private int textColor, selectedTextColor;
    private int itemHeight;
    private int offsetY;
    private int currentItemPosition;
    private OverScroller scroller;
    private VelocityTracker velocityTracker;
    private float downY, lastY;
    private boolean isDragging;
    private int touchSlop;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the theme's primary and secondary text colours are read here. The library also
        // reads its own layout attributes for item text colours and size, which this stub ignores.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary, android.R.attr.textColorSecondary});
        selectedTextColor = a.getColor(0, 0xFF000000);
        textColor = a.getColor(1, 0xFF888888);
        a.recycle();
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(selectedTextColor);
        itemHeight = (int) (textPaint.getTextSize() * 2);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setData(List data) {
        this.data = data;
        scroller.forceFinished(true);
        setSelectedItemPosition(Math.min(currentItemPosition, Math.max(0, data.size() - 1)), false);
        requestLayout();
    }

    public void setSelectedItemPosition(int position, boolean animated) {
        scroller.forceFinished(true);
        if (animated) {
            scroller.startScroll(0, offsetY, 0, position * itemHeight - offsetY);
        } else {
            offsetY = position * itemHeight;
        }
        currentItemPosition = position;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getHeight() / 2;
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < data.size(); i++) {
            int y = centerY + i * itemHeight - offsetY;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            textPaint.setColor(i == currentItemPosition ? selectedTextColor : textColor);
            textPaint.setFakeBoldText(i == currentItemPosition);
            canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2, y - textOffset, textPaint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    offsetY = scroller.getFinalY();
                    scroller.forceFinished(true);
                }
                downY = lastY = event.getY();
                isDragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging && Math.abs(event.getY() - downY) > touchSlop) {
                    isDragging = true;
                }
                if (isDragging) {
                    scrollTo(offsetY + (int) (lastY - event.getY()));
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    scroller.fling(0, offsetY, 0, (int) -velocityTracker.getYVelocity(), 0, 0, 0, maxOffset());
                    snap(scroller.getFinalY());
                } else {
                    int position = (int) Math.floor((offsetY + event.getY() - getHeight() / 2f) / itemHeight + 0.5f);
                    if (position >= 0 && position < data.size()) {
                        setSelectedItemPosition(position, true);
                    }
                    performClick();
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                snap(offsetY);
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offsetY = scroller.getCurrY();
            postInvalidateOnAnimation();
        }
    }

    private void scrollTo(int y) {
        offsetY = Math.max(0, Math.min(maxOffset(), y));
        currentItemPosition = (offsetY + itemHeight / 2) / itemHeight;
        invalidate();
    }

    private void snap(int finalY) {
        int position = Math.max(0, Math.min(data.size() - 1, (finalY + itemHeight / 2) / itemHeight));
        setSelectedItemPosition(position, true);
    }

    private int maxOffset() {
        return Math.max(0, data.size() - 1) * itemHeight;
    }
}
