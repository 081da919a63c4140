/*
 * Exercises the static helpers of ContactsProviderUtil against a SocialContactsProvider registered
 * in Robolectric. The helpers add, update and delete single and bulk cloud contacts with their
 * email rows, build ContentValues, merge a local contact by a shared address, test bits of a
 * social flag and reset a contact's sync state. Each test writes through one helper and reads back
 * through others, so a failure can come from either side.
 */
package com.bn.nook.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bn.nook.db.ContactsProviderUtil.FriendStatus;
import com.bn.nook.db.ContactsProviderUtil.SocialFlag;
import com.bn.nook.social.SocialContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsProviderUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registers the provider under the helpers' AUTHORITY so that ContentResolver calls made
        // with the application context reach it.
        Robolectric.setupContentProvider(SocialContactsProvider.class, ContactsProviderUtil.AUTHORITY);
    }

    /**
     * Every contact gets the same names and bnAccountId, plus a photo URL built from its luid. The
     * emails are copied into an ArrayList so the contact holds a mutable list instead of the
     * immutable one that List.of returns.
     */
    private static ContactInfo contact(String luid, long flag, String... emails) {
        return new ContactInfo.Builder().luid(luid).firstName("Ann").lastName("Lee").photoUrl("content://photo/" + luid)
                .socialFlag(flag).bnAccountId(77).emails(new ArrayList<>(List.of(emails))).create();
    }

    /**
     * Resolves the luid to a row id first. For a luid with no row, the email query runs with
     * whatever id getContactIdByLuid returns for a miss, which is 0 in the tests below.
     */
    private List<String> emails(String luid) {
        return ContactsProviderUtil.getContactEmails(context, ContactsProviderUtil.getContactIdByLuid(context, luid));
    }

    @Test
    public void cloudContactsAreAddedUpdatedAndDeletedWithTheirEmails() {
        // The leading space and capitals of the first address are gone when it is read back, so
        // addresses are stored trimmed and in lower case, in the order given.
        assertTrue(ContactsProviderUtil.addCloudContact(context, contact("L1", SocialFlag.BN_FLAG, " Ann@Example.com", "ann@work.example")));
        long id = ContactsProviderUtil.getContactIdByLuid(context, "L1");
        assertTrue(id > 0);
        assertEquals(List.of("ann@example.com", "ann@work.example"), emails("L1"));
        assertEquals("content://photo/L1", ContactsProviderUtil.getPictureUrlById(context, id));
        assertEquals(77, ContactsProviderUtil.getContactBnAccountId(context, id));
        assertEquals(SocialFlag.BN_FLAG, ContactsProviderUtil.getSocialFlag(context, id));

        // An update replaces the whole email list: both earlier addresses are gone afterwards.
        assertTrue(ContactsProviderUtil.updateCloudContact(context, contact("L1", SocialFlag.BN_FLAG, "ann@home.example")));
        assertEquals(List.of("ann@home.example"), emails("L1"));
        // Updating a luid with no stored row reports false.
        assertFalse(ContactsProviderUtil.updateCloudContact(context, contact("L9", SocialFlag.BN_FLAG)));

        assertTrue(ContactsProviderUtil.deleteCloudContact(context, "L1"));
        // A missing contact comes back as an object with id 0, not as null.
        assertEquals(0, ContactsProviderUtil.getSocialContactByLuid(context, "L1").id);
        // Uses the id saved before the delete, since the luid no longer resolves; the email rows
        // went with the contact.
        assertEquals(List.of(), ContactsProviderUtil.getContactEmails(context, id));
        // An empty luid is rejected with an exception rather than a false result.
        assertThrows(IllegalArgumentException.class, () -> ContactsProviderUtil.deleteCloudContact(context, ""));
    }

    @Test
    public void deletingKeepsTheEmailsOfAFacebookContactAndFailsWithoutEmails() {
        ContactsProviderUtil.addCloudContact(context, contact("F1", SocialFlag.FACEBOOK_FLAG, "fb@example.com"));
        long facebookId = ContactsProviderUtil.getContactIdByLuid(context, "F1");
        // With FACEBOOK_FLAG the delete succeeds but leaves the email rows under the old id in
        // place.
        assertTrue(ContactsProviderUtil.deleteCloudContact(context, "F1"));
        assertEquals(List.of("fb@example.com"), ContactsProviderUtil.getContactEmails(context, facebookId));

        ContactsProviderUtil.addCloudContact(context, contact("N1", SocialFlag.BN_FLAG));
        // A stored contact with no emails makes the delete report false, while a luid that is not
        // stored at all counts as success.
        assertFalse(ContactsProviderUtil.deleteCloudContact(context, "N1"));
        assertTrue("a contact that is not stored", ContactsProviderUtil.deleteCloudContact(context, "N9"));
    }

    @Test
    public void aContactNeedsALuidAndAnEmailList() {
        // An empty luid is rejected. A contact built without calling emails(...) fails with a
        // NullPointerException, so an email list must be set, even an empty one as for N1 above.
        assertThrows(IllegalArgumentException.class, () -> ContactsProviderUtil.prepareCloudContactValues(contact("", 0)));
        ContactInfo noEmails = new ContactInfo.Builder().luid("L2").create();
        assertThrows(NullPointerException.class, () -> ContactsProviderUtil.prepareCloudContactValues(noEmails));
    }

    @Test
    public void aLocalContactSharingAnEmailIsMergedWithTheNewEmailsLast() {
        ContactsProviderUtil.addCloudContact(context, contact("M1", SocialFlag.LOCAL_CONTACT, "a@example.com", "b@example.com"));
        // Only M1 shares an address (b), so it is the match. Its stored addresses come first and
        // each new address it lacks is appended, giving a, b, c with b only once.
        ContactInfo merged = ContactsProviderUtil.getMergedContact(context, List.of("b@example.com", "c@example.com"));
        assertEquals("M1", merged.getLuid());
        assertEquals("Lee", merged.getLastName());
        assertEquals(List.of("a@example.com", "b@example.com", "c@example.com"), merged.getEmails());

        // No shared address, or no addresses at all, gives null.
        assertNull(ContactsProviderUtil.getMergedContact(context, List.of("z@example.com")));
        assertNull(ContactsProviderUtil.getMergedContact(context, List.of()));
        ContactsProviderUtil.addCloudContact(context, contact("S1", SocialFlag.GOOGLE_FLAG, "s@example.com"));
        // The only match here is flagged GOOGLE_FLAG instead of LOCAL_CONTACT, and the lookup
        // throws rather than returning it.
        assertThrows(RuntimeException.class, () -> ContactsProviderUtil.getMergedContact(context, List.of("s@example.com")));
    }

    @Test
    public void flagRules() {
        // 0xC1 loses its 0x80 and 0x40 bits and keeps 0x01; 0x04 has neither bit and passes
        // through unchanged.
        assertEquals(0x01, ContactsProviderUtil.removeFriendAndDeviceMemberFlags(0xC1));
        assertEquals(0x04, ContactsProviderUtil.removeFriendAndDeviceMemberFlags(0x04));
        // Both 0x41 and 0xC1 pass, but adding the 0x02 bit to 0x41 makes the check fail.
        assertTrue(ContactsProviderUtil.isLocalOrMemberDeviceContact(0x41));
        assertTrue(ContactsProviderUtil.isLocalOrMemberDeviceContact(0xC1));
        assertFalse(ContactsProviderUtil.isLocalOrMemberDeviceContact(0x43));
        assertTrue(ContactsProviderUtil.isLocalContact(SocialFlag.BN_FLAG));
        assertFalse(ContactsProviderUtil.isLocalContact(0x41));
        // Friendship needs both the 0x80 bit and FRIEND_ACCEPT status: a pending FRIEND_REQ, or
        // FRIEND status without the bit, is not enough.
        assertTrue(ContactsProviderUtil.isNookFriend(0x81, FriendStatus.FRIEND_ACCEPT));
        assertFalse(ContactsProviderUtil.isNookFriend(0x81, FriendStatus.FRIEND_REQ));
        assertFalse(ContactsProviderUtil.isNookFriend(0x01, FriendStatus.FRIEND));
        // 0x05 tests true for isFacebookContact and isBNContact at once but false for
        // isGoogleContact, so each check looks at its own bits.
        assertTrue(ContactsProviderUtil.isFacebookContact(0x05));
        assertFalse(ContactsProviderUtil.isGoogleContact(0x05));
        assertTrue(ContactsProviderUtil.isBNContact(0x05));
        assertEquals(9, FriendStatus.INVITE_DENIED);
    }

    @Test
    public void resetClearsTheSyncFlagsOfOneContact() {
        ContactInfo friend = contact("R1", 0xC5, "r@example.com");
        friend.setFriendStatus(FriendStatus.FRIEND);
        ContactsProviderUtil.addCloudContact(context, friend);
        ContentValues error = new ContentValues();
        // An update with no selection sets the error code on every contacts row, including the one
        // just added, so the reset can be seen clearing it.
        error.put(ContactsProviderUtil.ContactsColumns.SYNC_ERROR_CODE, ContactsProviderUtil.ErrorCode.ERRORCODE_ABC_DUPLICATE_CONTACT);
        context.getContentResolver().update(ContactsProviderUtil.CONTACTS_CONTENT_URI, error, null, null);

        // From 0xC5 only FACEBOOK_FLAG remains. The friend status goes back to CONTACT and
        // SYNC_ERROR_CODE becomes null.
        assertTrue(ContactsProviderUtil.resetSyncFlags(context, "R1", 0xC5));
        ContactsProviderUtil.SocialContact reset = ContactsProviderUtil.getSocialContactByLuid(context, "R1");
        assertEquals(SocialFlag.FACEBOOK_FLAG, reset.socialFlag);
        assertEquals(FriendStatus.CONTACT, reset.friendStatus);
        try (Cursor c = context.getContentResolver().query(ContactsProviderUtil.CONTACTS_CONTENT_URI,
                new String[] { ContactsProviderUtil.ContactsColumns.SYNC_ERROR_CODE }, null, null, null)) {
            // Reads the first row, which is R1 when it is the only contact stored.
            c.moveToFirst();
            assertTrue(c.isNull(0));
        }
        // An unknown luid gives false.
        assertFalse(ContactsProviderUtil.resetSyncFlags(context, "R9", 0));
    }

    @Test
    public void allCloudContactsAreDeletedTogether() {
        ContentValues[] contacts = {
                ContactsProviderUtil.prepareCloudContactValues(contact("A1", SocialFlag.BN_FLAG, "a@example.com")),
                ContactsProviderUtil.prepareCloudContactValues(contact("A2", SocialFlag.BN_FLAG, "b@example.com")) };
        // addCloudContacts inserts prepared ContentValues in one call; an empty array reports
        // false.
        assertTrue(ContactsProviderUtil.addCloudContacts(context, contacts));
        assertFalse(ContactsProviderUtil.addCloudContacts(context, new ContentValues[0]));
        // Saved before the delete so the email rows can still be looked up afterwards.
        long a2 = ContactsProviderUtil.getContactIdByLuid(context, "A2");
        assertTrue(ContactsProviderUtil.deleteAllCloudContacts(context));
        assertEquals(0, ContactsProviderUtil.getContactIdByLuid(context, "A1"));
        assertEquals(List.of(), ContactsProviderUtil.getContactEmails(context, a2));
    }
}
