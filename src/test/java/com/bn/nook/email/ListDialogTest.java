/*
 * Drives ListDialog in a Robolectric activity. A dialog with three menu items (a plain one, a
 * disabled one and one with an icon) is shown, then row clicks and raw touches are sent and the
 * listener's calls are recorded as strings in events. The tests check row text, colour and icon,
 * that each click or outside touch dismisses the dialog, and that only enabled items and outside
 * touches reach the listener.
 */
package com.bn.nook.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ListDialogTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final List<String> events = new ArrayList<>();
    /**
     * Records an item click as the text of the item's string resource, so assertions compare
     * against the English strings, and records an outside touch as "outside".
     */
    private final ListDialog.OnContextualMenuItemClick listener = new ListDialog.OnContextualMenuItemClick() {
        public void onItemClick(View target, int menuItemId) {
            events.add(activity.getString(menuItemId));
        }

        public void onOutsideClick() {
            events.add("outside");
        }
    };

    private ListDialog show() {
        List<ListDialog.MenuItem> items = List.of(new ListDialog.MenuItem(R.string.settings),
                new ListDialog.MenuItem(R.string.show_in_panel, ListDialog.STATUS_DISABLED),
                new ListDialog.MenuItem(R.string.accounts, ListDialog.STATUS_ENABLED, R.drawable.dropdown_expanded));
        ListDialog dialog = new ListDialog(activity, items, listener);
        dialog.show();
        // Runs the queued main-thread work so the list has laid out its rows before getChildAt is
        // used.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static void click(ListDialog dialog, int position) {
        ListView list = (ListView) dialog.findViewById(R.id.list);
        // Passes the laid-out row view and the adapter's id, as a real tap would, so the dialog's
        // item-click listener sees the same arguments.
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
    }

    @Test
    public void menuItemsAreShownAndAClickReportsTheItem() {
        ListDialog dialog = show();
        ListView list = (ListView) dialog.findViewById(R.id.list);
        assertEquals("Settings", ((TextView) list.getChildAt(0)).getText().toString());
        // The disabled row is drawn in the grey 0xFFCCCCCC.
        assertEquals(0xFFCCCCCC, ((TextView) list.getChildAt(1)).getCurrentTextColor());
        click(dialog, 0);
        assertEquals(List.of("Settings"), events);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eachRowHasItsOwnColourAndIcon() {
        ListView list = (ListView) show().findViewById(R.id.list);
        TextView settings = (TextView) list.getChildAt(0);
        assertNotEquals(0xFFCCCCCC, settings.getCurrentTextColor());
        // Index 0 of getCompoundDrawables is the left drawable; only the item given an icon has
        // one.
        assertNull(settings.getCompoundDrawables()[0]);
        assertNotNull(((TextView) list.getChildAt(2)).getCompoundDrawables()[0]);
    }

    @Test
    public void aDisabledItemReportsNothingButCloses() {
        ListDialog dialog = show();
        click(dialog, 1);
        assertTrue(events.isEmpty());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aTouchInsideThePanelKeepsItOpenAndOneOutsideIsReportedAndCloses() {
        ListDialog dialog = show();
        View window = dialog.getWindow().getDecorView();
        Rect panel = new Rect();
        // The background's padding is the margin around the visible panel; the next line turns it
        // into the panel's rectangle within the window.
        window.getBackground().getPadding(panel);
        panel.set(panel.left, panel.top, window.getWidth() - panel.right, window.getHeight() - panel.bottom);
        long now = SystemClock.uptimeMillis();
        // Two pixels inside the panel's top right corner counts as inside, so nothing is reported
        // and the dialog stays open.
        dialog.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, panel.right - 2, panel.top + 2, 0));
        assertTrue(events.isEmpty());
        assertTrue(dialog.isShowing());
        // Left of and far below the window, so outside the panel.
        dialog.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -5, 5000, 0));
        assertEquals(List.of("outside"), events);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aTapNearTheRightEndOfARowReportsItAndCloses() {
        ListDialog dialog = show();
        ListView list = (ListView) dialog.findViewById(R.id.list);
        View accounts = list.getChildAt(2);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // Window coordinates: the list's position in the window, 4 pixels short of its right edge,
        // at the vertical middle of the third row.
        float x = at[0] + list.getWidth() - 4;
        float y = at[1] + accounts.getTop() + accounts.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        dialog.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        dialog.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets up to one second of main-looper time pass so delayed click handling runs before the
        // asserts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of("Accounts"), events);
        assertFalse(dialog.isShowing());
    }
}
