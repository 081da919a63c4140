/*
 * Shows a LearnMorePopup over the activity's decor view. It checks the title, the description
 * taken from a string resource, and the drawable the background was created from, and that
 * clicking close_learnmore dismisses the popup.
 */
package com.bn.nook.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

import com.bn.nook.email.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LearnMorePopupTest {
    @Test
    public void showsTitleAndDescriptionAndCloses() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The background asserted below is the one this constructor call, with 300 and true, leads
        // to. Changing those arguments may change the expected drawable.
        LearnMorePopup popup = new LearnMorePopup(activity, 300, true);
        popup.setTitleText("Search");
        popup.setDescriptionText(R.string.search_bar_hint);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        assertTrue(popup.isShowing());
        assertEquals("Search", ((TextView) popup.getContentView().findViewById(R.id.learn_more_title)).getText().toString());
        // search_bar_hint resolves to "Search mail", so the description was loaded from the
        // resource id, not set as literal text.
        assertEquals("Search mail", ((TextView) popup.getContentView().findViewById(R.id.learn_more_desc)).getText().toString());
        assertEquals(R.drawable.learn_more_outer_left, shadowOf(
                popup.getContentView().findViewById(R.id.learn_more_background).getBackground()).getCreatedFromResId());
        popup.getContentView().findViewById(R.id.close_learnmore).performClick();
        assertFalse(popup.isShowing());
    }
}
