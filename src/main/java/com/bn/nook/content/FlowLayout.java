/*
 * Arranges children in rows from left to right and wraps to a new row when the next child would
 * pass the right edge, using the spacing and forced breaks from its own LayoutParams. Measuring
 * and laying out share one walk, place, which measures children in the measure pass and positions
 * them in the layout pass from the sizes measured earlier, so onMeasure must run before onLayout
 * for positions to be right. Only FlowLayout.LayoutParams are accepted; other params are replaced
 * by ones with zero spacing and no break.
 */
package com.bn.nook.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps them onto the next line like words of text.
 */
public class FlowLayout extends ViewGroup {

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /** Space left of the view and above its line. */
        public final int horizontalSpacing;
        public final int verticalSpacing;
        /** Non-zero to start a new line before the view. */
        public final int breakLine;

        public LayoutParams(int horizontalSpacing, int verticalSpacing, int width, int height, int breakLine) {
            super(width, height);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
            this.breakLine = breakLine;
        }

        public static LayoutParams generateDefaultLayoutParams() {
            return new LayoutParams(0, 0, WRAP_CONTENT, WRAP_CONTENT, 0);
        }
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit, lines wrap only on breakLine; otherwise the right padding is taken
        // off so that children stop before it. Left padding is not subtracted because x already
        // starts there.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
        // The returned height already includes the top padding, because place starts y there, so
        // only the bottom padding is added.
        int height = place(maxWidth, false);
        // The reported width is the full offered width, not the width of the widest line.
        setMeasuredDimension(resolveSize(MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec),
                resolveSize(height + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Reuses the sizes from the last measure and computes the limit as onMeasure does in the
        // bounded case.
        place(r - l - getPaddingRight(), true);
    }

    /**
     * Walks the children in order, measuring them when laying out is false; returns the bottom of
     * the last line.
     */
    private int place(int maxWidth, boolean layout) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0, n = getChildCount(); i < n; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (!layout) {
                // Each child may be at most the line width wide and as tall as it wants.
                child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), 0, lp.width),
                        getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.height));
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Only a child whose line is still empty (x back at the left padding) skips the wrap
            // check, so a child wider than maxWidth or flagged breakLine still sits on its own
            // line instead of leaving an empty one.
            boolean lineStart = x == getPaddingLeft();
            // Example: maxWidth 100, padding 0, spacing 0, and children 60 and 50 wide: the second
            // gives 60+0+50=110>100, so it moves to x=0 with y lowered by the first line's height.
            if (!lineStart && (lp.breakLine != 0 || x + lp.horizontalSpacing + w > maxWidth)) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            x += lp.horizontalSpacing;
            if (layout) {
                child.layout(x, y + lp.verticalSpacing, x + w, y + lp.verticalSpacing + h);
            }
            x += w;
            // A line is as tall as its tallest child plus that child's vertical spacing.
            lineHeight = Math.max(lineHeight, lp.verticalSpacing + h);
        }
        // With no children, or only GONE ones, this is just the top padding.
        return y + lineHeight;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return LayoutParams.generateDefaultLayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Width and height are kept, but spacing and break are reset to zero.
        return new LayoutParams(0, 0, p.width, p.height, 0);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(getContext(), attrs);
        return new LayoutParams(0, 0, p.width, p.height, 0);
    }
}
