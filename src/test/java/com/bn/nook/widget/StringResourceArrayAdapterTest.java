/*
 * Checks, on a Robolectric activity, how StringResourceArrayAdapter turns pairs of a string
 * resource and a row id into list rows: which pairs the filter argument leaves, which id and text
 * each row gets, and how a row's TextView is found inside a layout.
 */
package com.bn.nook.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bn.nook.email.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringResourceArrayAdapterTest {
    /**
     * Each test gets a fresh activity and parent, because JUnit builds a new instance of the class
     * for every test method.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final FrameLayout parent = new FrameLayout(activity);
    /**
     * Each pair is a string resource and the row id the adapter reports for it; the tests expect
     * Forward for the second pair and Delete for the third.
     */
    private final int[][] pairs = {
            { R.string.reply_action, 1 }, { R.string.forward_action, 2 }, { R.string.delete_action, 3 } };

    @Test
    public void rowsAreTheStringsLeftAfterTheFilterWithTheirRowIds() {
        // With 2 as the filter, the three pairs give two rows, and position 1 is the Delete pair
        // with row id 3; the two-argument constructor keeps all three.
        StringResourceArrayAdapter adapter = new StringResourceArrayAdapter(activity, pairs, 2);
        assertEquals(2, adapter.getCount());
        assertEquals(3, adapter.getItemId(1));
        assertEquals("Delete", ((TextView) adapter.getView(1, null, parent)).getText().toString());
        assertEquals(3, new StringResourceArrayAdapter(activity, pairs).getCount());
    }

    @Test
    public void theTextViewIsFoundByIdOrMustBeTheRow() {
        StringResourceArrayAdapter byId = new StringResourceArrayAdapter(activity, R.layout.list_dialog_spinner_item,
                R.id.txt, pairs);
        // Position 1 is the second pair, so the TextView found by R.id.txt shows Forward.
        assertEquals("Forward", ((TextView) byId.getView(1, null, parent).findViewById(R.id.txt)).getText().toString());

        StringResourceArrayAdapter noTextView = new StringResourceArrayAdapter(activity, R.layout.list_dialog_spinner_item,
                0, pairs);
        // A text view id of 0 with this layout makes getView throw IllegalStateException instead
        // of returning a row.
        assertThrows(IllegalStateException.class, () -> noTextView.getView(0, null, parent));
    }
}
