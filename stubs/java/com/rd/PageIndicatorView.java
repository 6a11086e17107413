package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.rd.animation.type.AnimationType;

/**
 * Stand-in for the page indicator library, which is not served: one dot per page of its
 * ViewPager, the current page's in the selected colour, hidden under auto visibility when the
 * pager has fewer than two pages. Animations are not drawn.
 */
public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private ViewPager viewPager;
    private boolean autoVisibility;
    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.GRAY;
    private int selection;

    /**
     * The library's own attributes, such as radius and colours, are not read from attrs here; the
     * radius is fixed at 4dp.
     */
    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = Math.round(4 * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        selection = pager.getCurrentItem();
        updateVisibility();
        requestLayout();
    }

    public void setAutoVisibility(boolean autoVisibility) {
        this.autoVisibility = autoVisibility;
        updateVisibility();
    }

    /** Animations are not drawn: the selected dot moves at once. */
    public void setAnimationType(AnimationType animationType) {
    }

    /**
     * Ignored here, whereas the library's interactive animation moves the selection with the drag;
     * here the dot changes only on onPageSelected.
     */
    public void setInteractiveAnimation(boolean interactiveAnimation) {
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    private int count() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    private void updateVisibility() {
        if (autoVisibility) {
            setVisibility(count() < 2 ? GONE : VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = count() * radius * 4 + getPaddingLeft() + getPaddingRight();
        int height = radius * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < count(); i++) {
            paint.setColor(i == selection ? selectedColor : unselectedColor);
            canvas.drawCircle(getPaddingLeft() + radius * (4 * i + 2), getPaddingTop() + radius, radius, paint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selection = position;
        invalidate();
    }

    /**
     * Empty, so no progress is drawn between dots while the pager is dragged, unlike the library.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
