/*
 * Tests SpinnerListDialog, a radio-button list that reads and writes the text of a TextView label.
 * The item matching the label is checked when the dialog opens, and choosing an item writes its
 * text into the label and dismisses the dialog. A touch outside calls the outside callback and
 * dismisses. JUnit builds a new test instance per test, so each test gets a fresh label.
 */
package com.bn.nook.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpinnerListDialogTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final TextView label = new TextView(activity);
    private final List<String> outside = new ArrayList<>();

    private SpinnerListDialog show() {
        List<SpinnerListDialog.MenuItem> items = List.of(new SpinnerListDialog.MenuItem(R.string.reply_action),
                new SpinnerListDialog.MenuItem(R.string.forward_action),
                new SpinnerListDialog.MenuItem(R.string.delete_action));
        // The lambda is the outside-touch callback; the label passed last is read when the dialog
        // shows and written when an item is chosen.
        SpinnerListDialog dialog = new SpinnerListDialog(activity, items, () -> outside.add("outside"), label);
        dialog.show();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static ViewGroup row(SpinnerListDialog dialog, int position) {
        return (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.list)).getChildAt(position);
    }

    private static RadioButton radio(SpinnerListDialog dialog, int position) {
        return (RadioButton) row(dialog, position).findViewById(R.id.btn);
    }

    @Test
    public void theLabelPreselectsItsItemAndAChoiceSetsTheLabel() {
        // The label is in upper case, yet Forward is preselected, so the match ignores case.
        label.setText("FORWARD");
        SpinnerListDialog dialog = show();
        assertEquals("Reply", ((TextView) row(dialog, 0).findViewById(R.id.txt)).getText().toString());
        assertFalse(radio(dialog, 0).isChecked());
        assertTrue(radio(dialog, 1).isChecked());

        radio(dialog, 2).performClick();
        assertEquals("Delete", label.getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void touchingARowMarksItAndLiftingChoosesIt() {
        label.setText("Reply");
        SpinnerListDialog dialog = show();
        long now = SystemClock.uptimeMillis();
        row(dialog, 1).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // ACTION_DOWN alone already highlights the row light grey and writes its text into the
        // label, while the dialog stays open.
        assertEquals(Color.LTGRAY, ((ColorDrawable) row(dialog, 1).getBackground()).getColor());
        assertEquals("Forward", label.getText().toString());
        assertTrue(dialog.isShowing());
        // The lift then checks the radio button and dismisses.
        row(dialog, 1).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(radio(dialog, 1).isChecked());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aTouchOutsideIsReportedAndCloses() {
        SpinnerListDialog dialog = show();
        long now = SystemClock.uptimeMillis();
        // Sent to the dialog's own onTouchEvent at a point far outside its window.
        dialog.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -5, 5000, 0));
        assertEquals(List.of("outside"), outside);
        assertFalse(dialog.isShowing());
    }
}
