/*
 * Checks that FlowLayout places children left to right inside its side padding, moves a child that
 * would cross the right padding onto a new line, and starts a new line for a child whose last
 * layout parameter is 1. Every child is 10 high, so the measured height is 10 per line.
 */
package com.bn.nook.content;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private View add(FlowLayout layout, int width, int breakLine) {
        View child = new View(activity);
        layout.addView(child, new FlowLayout.LayoutParams(0, 0, width, 10, breakLine));
        return child;
    }

    @Test
    public void childrenWrapLikeTextAndABreakStartsANewLine() {
        FlowLayout layout = new FlowLayout(activity, null);
        layout.setPadding(5, 0, 5, 0);
        View first = add(layout, 40, 0);
        View second = add(layout, 40, 0);
        View wrapped = add(layout, 40, 0);
        // This child would still fit after the wrapped one, from 45 to 55. Landing at top 20 shows
        // that the 1 forces the new line, not a lack of room.
        View broken = add(layout, 10, 1);
        View fits = add(layout, 40, 0);
        layout.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 100, layout.getMeasuredHeight());

        assertEquals(5, first.getLeft());
        assertEquals(45, second.getLeft());
        assertEquals(0, second.getTop());
        // 45 + 40 = 85, and a third child of 40 would reach 125, past 95 where the right padding
        // starts. So it moves to the next line at the left padding.
        assertEquals(5, wrapped.getLeft());
        assertEquals(10, wrapped.getTop());
        assertEquals(5, broken.getLeft());
        assertEquals(20, broken.getTop());
        // On the third line it follows the 10-wide break child: 5 + 10 = 15.
        assertEquals(15, fits.getLeft());
        assertEquals(20, fits.getTop());
        assertEquals(30, layout.getMeasuredHeight());
    }
}
