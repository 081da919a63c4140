/*
 * Checks ErasableEditText's clear icon and hint. While the field has focus the hint is removed,
 * and typing shows a right-hand compound drawable. A touch near the right edge empties the text
 * and removes the icon, while a touch over the text does not. Moving focus to another field brings
 * the hint back.
 */
package com.bn.nook.email.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ErasableEditTextTest {
    @Test
    public void clearIconClearsTheTextAndTheHintHidesWhileFocused() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ErasableEditText field = new ErasableEditText(activity, null);
        field.setHint("Search mail");
        field.onFinishInflate(); // as the layout inflater does
        EditText other = new EditText(activity);
        LinearLayout layout = new LinearLayout(activity);
        // A fixed width of 300 puts the right edge, and so the icon, at a known place for the
        // touch below.
        layout.addView(field, new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(other);
        activity.setContentView(layout);

        field.requestFocus();
        assertNull(field.getHint());
        field.setText("lunch");
        assertNotNull(field.getCompoundDrawables()[2]);
        // The layout pass has to run so that getWidth returns the real width used for the edge
        // touch.
        ShadowLooper.idleMainLooper();

        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 5, 0));
        assertEquals("a touch on the text keeps it", "lunch", field.getText().toString());
        // Two pixels from the right edge falls on the clear icon. Only ACTION_DOWN is sent, so the
        // field is cleared on the down event alone.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, field.getWidth() - 2, 5, 0));
        assertEquals("", field.getText().toString());
        // Index 2 of getCompoundDrawables is the right-hand drawable, in TextView's left, top,
        // right, bottom order.
        assertNull(field.getCompoundDrawables()[2]);

        other.requestFocus();
        assertEquals("Search mail", field.getHint().toString());
    }
}
