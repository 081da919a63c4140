/*
 * Tests the address entry field, which lays a chip view over each address in its inner
 * MultiAutoCompleteTextView2. Addresses go in through addAddress, addAddresses or safeAddAddresses
 * and come out through getAddresses, getPackedAddresses and isAllValidAddresses. Chips are read
 * from highlights_container only after the main looper has run for a while. A tap is simulated by
 * a down/up touch pair plus the cursor move the editor would make, and the contact it opens is
 * read back as the next started activity.
 */
package com.bn.nook.email.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bn.nook.email.R;
import com.bn.nook.email.mail.Address;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmailAddressEditTextTest {
    private Activity activity;
    private EmailAddressEditText field;
    private MultiAutoCompleteTextView2 text;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        field = new EmailAddressEditText(activity, null);
        field.onFinishInflate(); // as the layout inflater does
        activity.setContentView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        text = (MultiAutoCompleteTextView2) field.findViewById(R.id.address_text_view);
        text.requestFocus();
    }

    /**
     * Counts only chips set to VISIBLE. Hidden chips stay in the container, so its child count
     * alone would overstate what is on screen.
     */
    private List<View> visibleChips() {
        // Runs 250 ms of main-looper time first, so that delayed chip updates have run before the
        // views are read.
        ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
        ViewGroup chips = (ViewGroup) field.findViewById(R.id.highlights_container);
        List<View> visible = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (chips.getChildAt(i).getVisibility() == View.VISIBLE) {
                visible.add(chips.getChildAt(i));
            }
        }
        return visible;
    }

    @Test
    public void addsPacksAndChecksAddressesWithOneChipEach() {
        field.addAddress("Ann Lee <ann@example.com>");
        field.addAddresses(new String[] { "bob@example.com" });
        assertTrue(field.isAllValidAddresses());
        Address[] packed = Address.unpack(field.getPackedAddresses());
        assertEquals(2, packed.length);
        assertEquals("Ann Lee", packed[0].getPersonal());
        assertEquals("bob@example.com", packed[1].getAddress());

        // An invalid entry still gets a chip, drawn with the error background, and it makes
        // isAllValidAddresses false.
        field.addAddress("bob");
        assertFalse(field.isAllValidAddresses());
        List<View> chips = visibleChips();
        assertEquals(3, chips.size());
        assertEquals("Ann Lee <ann@example.com>", ((TextView) chips.get(0)).getText().toString());
        // shadowOf on a drawable reports the resource it was created from, which separates bob's
        // normal background from the error background of the third chip.
        assertEquals(R.drawable.a_contact_name_button, shadowOf(chips.get(1).getBackground()).getCreatedFromResId());
        assertEquals("bob", ((TextView) chips.get(2)).getText().toString());
        assertEquals(R.drawable.a_contact_name_button_error,
                shadowOf(chips.get(2).getBackground()).getCreatedFromResId());
    }

    @Test
    public void tappingAChipOpensTheContactOnce() {
        field.addAddress("Ann Lee <ann@example.com>");
        field.addAddress("bob@example.com");
        assertEquals(2, visibleChips().size());

        long now = SystemClock.uptimeMillis();
        // A touch at 5,5 lands on the first chip, Ann's. setSelection(3) then stands in for the
        // editor placing the cursor inside "Ann Lee".
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        text.setSelection(3);
        List<View> chips = visibleChips();

        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, intent.getAction());
        assertEquals("ann@example.com", intent.getData().getSchemeSpecificPart());
        assertEquals("Ann Lee", intent.getStringExtra(ContactsContract.Intents.Insert.NAME));
        // Afterwards one chip is visible rather than two, because the tapped chip is hidden to
        // show the text under it.
        assertEquals("the tapped chip shows the text under it", 1, chips.size());

        // Moving the cursor to the end without a tap must not start another activity.
        text.setSelection(text.length());
        visibleChips();
        assertNull("moving the cursor by typing opens nothing", shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void safeAddSkipsOurAddressAndAddressesSeenBefore() {
        ArrayList<Address> seen = new ArrayList<>();
        String packed = Address.pack(Address.parse("Ann <ann@example.com>, me@example.com, bob@example.com"));
        assertTrue(field.safeAddAddresses(packed, "ME@example.com", seen));
        assertEquals(2, seen.size());
        assertFalse(field.safeAddAddresses(Address.pack(Address.parse("ANN@example.com")), "me@example.com", seen));
        // Each address is rendered followed by a comma and a space, including the last one.
        assertEquals("Ann <ann@example.com>, bob@example.com, ", field.getAddresses());
    }

    /**
     * Native graphics gives real font metrics, so the five addresses wrap over several lines and
     * chip positions can be compared with the line baselines.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chipsLineUpOverTheirTextOnEveryLineAndATapOpensTheAddressUnderIt() {
        String[] addresses = { "Ravi Kumar <ravi@devnet.in>", "Lena Krause <lena.k@postbox.de>",
                "Tom Harbor <tom@harbor.io>", "Ann Lee <ann.lee@example.com>", "Bob Stone <bob.stone@example.org>" };
        field.addAddresses(addresses);
        List<View> chips = visibleChips();
        Layout layout = text.getLayout();
        String all = text.getText().toString();
        TextView fourthLineChip = null;
        for (View chip : chips) {
            // A chip shows the same text as the address it covers, so finding its label in the
            // full text gives the line it should sit on.
            int line = layout.getLineForOffset(all.indexOf(((TextView) chip).getText().toString()));
            // A chip is aligned when its top plus its own baseline equals the text view's top
            // padding plus that line's baseline.
            assertEquals("line " + line, text.getTotalPaddingTop() + layout.getLineBaseline(line),
                    chip.getTop() + chip.getBaseline());
            if (line == 3 && fourthLineChip == null) {
                fourthLineChip = (TextView) chip;
            }
        }
        // Six or more lines means the text really wrapped, so a chip on the fourth line (index 3)
        // was found above.
        assertTrue(layout.getLineCount() >= 6);

        // Tapping the middle of a fourth-line chip checks that touches below the first line map to
        // the right address and not to a neighbour.
        int x = fourthLineChip.getLeft() + fourthLineChip.getWidth() / 2;
        int y = fourthLineChip.getTop() + fourthLineChip.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        text.setSelection(text.getOffsetForPosition(x, y)); // where the editor puts the cursor on a tap
        visibleChips();
        // The expected address is the source entry that contains the chip's label, parsed down to
        // its bare address.
        String underTheChip = null;
        for (String address : addresses) {
            if (address.contains(fourthLineChip.getText())) {
                underTheChip = Address.parse(address)[0].getAddress();
            }
        }
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(underTheChip, intent.getData().getSchemeSpecificPart());
    }

    @Test
    public void chipsFollowTheTextWhenAnotherFieldHasFocus() {
        // A second field gives focus somewhere else to go, away from the address field.
        EditText subject = new EditText(activity);
        activity.addContentView(subject, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        field.addAddresses(new String[] { "Ann Lee <ann@example.com>", "bob@example.com" });
        assertEquals(2, visibleChips().size());
        subject.requestFocus();
        // With focus elsewhere, clearing the field removes the chips from the container rather
        // than only hiding them, and a later add still gets a chip.
        field.setEmpty();
        visibleChips();
        assertEquals(0, ((ViewGroup) field.findViewById(R.id.highlights_container)).getChildCount());
        field.addAddress("carl@example.com");
        assertEquals(1, visibleChips().size());
    }
}
