/*
 * A RelativeLayout that paints a BubbleDrawable, built from the arrow, corner, stroke and fill
 * settings, behind its children, with the arrow on the side given by arrowDirection. The drawable
 * is rebuilt to the view's full bounds on every layout pass and drawn in dispatchDraw before the
 * children. applyPadding widens the padding by the arrow size on the arrow side and by the stroke
 * width on every side; setters that change those values first strip the old extra with
 * removePadding, then store the new value and add it back.
 */
package com.evtanix.stocknews.view.bubblelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.evtanix.stocknews.R;

public class BubbleLayout extends RelativeLayout {
    private static final int NO_VALUE = -1;

    /**
     * Read by each constructor as the fallback stroke width, so changing it only affects layouts
     * built afterwards; at its initial -1 no stroke padding is added.
     */
    public static float defaultStrokeWidth = NO_VALUE;

    private BubbleDrawable bubbleDrawable;

    private ArrowDirection arrowDirection;
    private float arrowWidth;
    private float arrowOffset;
    private float arrowHeight;
    private float cornerRadius;
    private float shadowSpacing;
    private float strokeWidth;
    private int fillColor;
    private int strokeColor;

    public BubbleLayout(final Context context) {
        this(context, null);
    }

    public BubbleLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.a);
        // Unset attributes fall back to 8dp arrow width and height, no offset, 12dp corners, white
        // fill and a left arrow.
        arrowWidth = array.getDimension(0, dpToPx(8, context));
        arrowHeight = array.getDimension(2, dpToPx(8, context));
        arrowOffset = array.getDimension(1, 0);
        cornerRadius = array.getDimension(3, dpToPx(12, context));
        shadowSpacing = array.getDimension(4, NO_VALUE);
        fillColor = array.getColor(5, Color.WHITE);
        strokeWidth = array.getDimension(6, defaultStrokeWidth);
        strokeColor = array.getColor(7, 0xFF888888);
        arrowDirection = ArrowDirection.fromValue(array.getInt(8, ArrowDirection.LEFT.getValue()));
        array.recycle();

        // Adds the arrow and stroke extras on top of the padding given in XML.
        applyPadding();
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        // Uses local coordinates from 0, so the bubble covers the whole view including its
        // padding.
        updateBubble(0, getWidth(), 0, getHeight());
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // Null until the first layout; drawing before super.dispatchDraw keeps the bubble
        // underneath the children.
        if (bubbleDrawable != null) {
            bubbleDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    private void updateBubble(int left, int right, int top, int bottom) {
        // An inverted rectangle leaves the previous bubble in place.
        if (right < left || bottom < top)
            return;
        RectF rectF = new RectF(left, top, right, bottom);
        bubbleDrawable = new BubbleDrawable(rectF, arrowWidth, arrowOffset, arrowHeight, cornerRadius, shadowSpacing, strokeWidth,
                strokeColor, fillColor, arrowDirection);
    }

    private void applyPadding() {
        int leftPadding = getPaddingLeft();
        int rightPadding = getPaddingRight();
        int topPadding = getPaddingTop();
        int bottomPadding = getPaddingBottom();

        switch (arrowDirection) {
            case LEFT:
                // The compound assignment truncates the sum to an int: padding 10 plus a 2.5 arrow
                // width gives 12.
                leftPadding += arrowWidth;
                break;
            case RIGHT:
                rightPadding += arrowWidth;
                break;
            case TOP:
                topPadding += arrowHeight;
                break;
            case BOTTOM:
                bottomPadding += arrowHeight;
                break;
        }

        // A zero or negative width, such as the initial defaultStrokeWidth of -1, adds nothing.
        if (strokeWidth > 0) {
            leftPadding += strokeWidth;
            rightPadding += strokeWidth;
            topPadding += strokeWidth;
            bottomPadding += strokeWidth;
        }

        setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }

    private void removePadding() {
        int leftPadding = getPaddingLeft();
        int rightPadding = getPaddingRight();
        int topPadding = getPaddingTop();
        int bottomPadding = getPaddingBottom();

        // Subtracts using the current field values, so it must run before a field changes. The
        // values are truncated as applyPadding's sums were, so 18 - 8.5 gives back 10.
        switch (arrowDirection) {
            case LEFT:
                leftPadding -= (int) arrowWidth;
                break;
            case RIGHT:
                rightPadding -= (int) arrowWidth;
                break;
            case TOP:
                topPadding -= (int) arrowHeight;
                break;
            case BOTTOM:
                bottomPadding -= (int) arrowHeight;
                break;
        }

        if (strokeWidth > 0) {
            leftPadding -= (int) strokeWidth;
            rightPadding -= (int) strokeWidth;
            topPadding -= (int) strokeWidth;
            bottomPadding -= (int) strokeWidth;
        }

        setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }

    static float dpToPx(float dp, Context context) {
        // Scales by densityDpi over the 160 dpi baseline; at 480 dpi, 8dp becomes 24 px.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public BubbleLayout setArrowDirection(final ArrowDirection arrowDirection) {
        // Returns early on an unchanged direction; otherwise the old side's padding must be
        // removed while the old direction is still stored.
        if (this.arrowDirection == arrowDirection)
            return this;
        removePadding();
        this.arrowDirection = arrowDirection;
        applyPadding();
        return this;
    }

    /**
     * Same strip, store and reapply order as setArrowDirection, needed because the arrow width is
     * part of the padding for a left or right arrow.
     */
    public BubbleLayout setArrowWidth(float arrowWidth) {
        removePadding();
        this.arrowWidth = arrowWidth;
        applyPadding();
        return this;
    }

    /**
     * Only the drawable uses the offset, so a new layout pass, which rebuilds it in onLayout, is
     * enough.
     */
    public BubbleLayout setArrowOffset(final float arrowOffset) {
        this.arrowOffset = arrowOffset;
        requestLayout();
        return this;
    }

    public BubbleLayout setArrowHeight(float arrowHeight) {
        removePadding();
        this.arrowHeight = arrowHeight;
        applyPadding();
        return this;
    }

    public BubbleLayout setCornerRadius(float radius) {
        if (this.cornerRadius == radius)
            return this;
        removePadding();
        this.cornerRadius = radius;
        applyPadding();
        return this;
    }

    /**
     * The colour takes effect when onLayout rebuilds the drawable.
     */
    public BubbleLayout setFillColor(int fillColor) {
        this.fillColor = fillColor;
        requestLayout();
        return this;
    }

    public BubbleLayout setStrokeWidth(float strokeWidth) {
        // Removing first with the old width keeps repeated calls from piling up padding.
        removePadding();
        this.strokeWidth = strokeWidth;
        applyPadding();
        return this;
    }

    public BubbleLayout setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        requestLayout();
        return this;
    }

    public ArrowDirection getArrowDirection() {
        return arrowDirection;
    }

    public float getArrowWidth() {
        return arrowWidth;
    }

    public float getArrowOffset() {
        return arrowOffset;
    }

    public float getArrowHeight() {
        return arrowHeight;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public float getShadowSpacing() {
        return shadowSpacing;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
