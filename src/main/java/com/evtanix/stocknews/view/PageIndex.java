/*
 * Draws a horizontal row of filled dots, one per page, with the dot for currentPage in
 * selectedColor and the rest in unselectedColor. Defaults come from resources and may be
 * overridden by XML attributes; onMeasure sizes the view from the dot size, spacing and count.
 * Setters that change size request a new layout, while colour and page changes only redraw. With
 * one page nothing is drawn and only padding is measured.
 */
package com.evtanix.stocknews.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.stocknews.R;

public class PageIndex extends View {

    private static final int MIN_PAGE_COUNT = 1;

    private int currentPage;
    private int pageCount;
    private int unselectedColor;
    private int selectedColor;
    private float radius;
    /**
     * Half of radius, used as the drawn circle's radius and as the first centre's x and y, so
     * radius acts as the dot diameter.
     */
    private float centerOffset;
    private float spacing;

    private Paint paint = new Paint();

    public PageIndex(Context context) {
        super(context);
        readAttributes(null);
    }

    public PageIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public PageIndex(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        paint.setAntiAlias(true);

        Resources res = getResources();
        unselectedColor = res.getColor(R.color.page_index_default_unselected_color);
        selectedColor = res.getColor(R.color.page_index_default_selected_color);
        radius = res.getDimensionPixelOffset(R.dimen.dp_6);
        spacing = res.getDimensionPixelOffset(R.dimen.dp_8);
        pageCount = MIN_PAGE_COUNT;

        if (attrs != null) {
            // Attribute indexes 0 to 4 feed selectedColor, unselectedColor, spacing, radius and
            // pageCount; absent ones keep the resource defaults, and the page count is raised to
            // at least one.
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.c);
            unselectedColor = array.getColor(1, unselectedColor);
            selectedColor = array.getColor(0, selectedColor);
            radius = array.getDimension(3, radius);
            spacing = array.getDimension(2, spacing);
            pageCount = Math.max(pageCount, array.getInt(4, pageCount));
            array.recycle();
        }

        centerOffset = radius / 2;
        currentPage = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount <= MIN_PAGE_COUNT) return;
        // When page 0 is current the first loop pass sets its own colour, so the unselected colour
        // is only needed up front otherwise.
        if (currentPage != 0) {
            paint.setColor(unselectedColor);
        }

        float startX = centerOffset;
        float startY = centerOffset;
        // Centres step by radius + spacing from the left edge, ignoring padding. Example: radius
        // 12, spacing 16 and 3 pages give centres at x 6, 34 and 62 with circles of radius 6, so
        // the last dot ends at 68.
        for (int i = 0; i < pageCount; i++) {
            if (i == currentPage) {
                paint.setColor(selectedColor);
                canvas.drawCircle(startX, startY, centerOffset, paint);
                // Resets the paint so the dots after the selected one are drawn unselected.
                paint.setColor(unselectedColor);
            } else {
                canvas.drawCircle(startX, startY, centerOffset, paint);
            }
            startX += spacing + radius;
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        // Content width for 3 pages with radius 12 and spacing 16 is 12 * 3 + 2 * 16 = 68 and
        // height is 12, matching onDraw's layout; an exact spec replaces the computed size.
        if (widthMode != MeasureSpec.EXACTLY) {
            if (pageCount > MIN_PAGE_COUNT) {
                width += (radius * pageCount) + ((pageCount - 1) * spacing);
            }
        } else {
            width = widthSize;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            if (pageCount > MIN_PAGE_COUNT) {
                height += radius;
            }
        } else {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        requestLayout();
    }

    public int getUnselectedColor() {
        return unselectedColor;
    }

    public void setUnselectedColor(int unselectedColor) {
        this.unselectedColor = unselectedColor;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        invalidate();
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        this.centerOffset = radius / 2;
        requestLayout();
    }

    public float getCenterOffset() {
        return centerOffset;
    }

    public float getSpacing() {
        return spacing;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
        requestLayout();
    }


}
