/*
 * Drives CustomDialog.Builder in a Robolectric activity and inspects the views of the dialog it
 * creates. The first test checks that the title, a message with a link, both buttons and the
 * separator appear. It also checks that each button passes its own view id as the which argument
 * and closes the dialog. The second test shows that a single button hides the unused views and
 * still closes the dialog when no listener is set.
 */
package com.bn.nook.email.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bn.nook.email.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {
    /**
     * setupActivity takes the activity through to resumed, so the dialog has a window to attach
     * to.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void showsTitleLinkedMessageAndTwoButtonsAndCallsTheirListeners() {
        final List<Integer> clicked = new ArrayList<>();
        CustomDialog.Builder builder = new CustomDialog.Builder(activity)
                .setTitle(R.string.warning_title)
                .setMessage("See https://example.com for more")
                .setNegativeButton(R.string.btn_cancel, (d, which) -> clicked.add(which))
                .setPositiveButton(R.string.btn_ok, (d, which) -> clicked.add(which));
        // The dialog comes from create, but show is called on the builder. The assertions read
        // this instance's views, so they expect the builder to show this same dialog.
        CustomDialog dialog = (CustomDialog) builder.create();
        builder.show();

        assertEquals("Warning", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        TextView message = (TextView) dialog.findViewById(R.id.message);
        assertEquals(View.VISIBLE, message.getVisibility());
        // Exactly one URL span means the web address in the message was turned into a link.
        assertEquals(1, message.getUrls().length);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.separator).getVisibility());
        Button positive = (Button) dialog.findViewById(R.id.positive);
        assertEquals("OK", positive.getText().toString());

        positive.performClick();
        // The listener receives the clicked button's view id as which, not a DialogInterface
        // button constant.
        assertEquals(List.of(R.id.positive), clicked);
        assertFalse(dialog.isShowing());

        // Showing again after dismissal reuses the same dialog, so the negative click is recorded
        // after the positive one in the same list.
        builder.show();
        dialog.findViewById(R.id.negative).performClick();
        assertEquals(List.of(R.id.positive, R.id.negative), clicked);
    }

    @Test
    public void oneButtonWithoutListenerStillClosesAndHidesTheRest() {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity).setNegativeButton(R.string.btn_close);
        CustomDialog dialog = (CustomDialog) builder.create();
        builder.show();

        assertEquals(View.GONE, dialog.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.message).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.positive).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.separator).getVisibility());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.negative).performClick();
        assertFalse(dialog.isShowing());
    }
}
