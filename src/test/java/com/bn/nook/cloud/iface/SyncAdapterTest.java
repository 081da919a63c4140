/*
 * Tests SyncAdapter's handling of incoming items and its removal of duplicate rows. A
 * ContactsAdapter subclass writes every callback into one log list, so each test can assert the
 * order in which the base class calls them, and a stub manager adds reported errors to the same
 * log. The duplicate tests run removeDuplicateRows against a SocialContactsProvider registered
 * with Robolectric.
 */
package com.bn.nook.cloud.iface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.db.ContactsProviderUtil;
import com.bn.nook.social.SocialContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty log.
     */
    private final List<String> log = new ArrayList<>();

    private final SyncManagerIface manager = new SyncManagerIface() {
        public ContentResolver getContentResolver() {
            return RuntimeEnvironment.getApplication().getContentResolver();
        }

        public CloudServiceHandler getCloudServiceHandler() {
            return null;
        }

        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        // This is the only manager method with an effect, so tests can read which luid, category
        // and action were reported.
        public void reportLuidProcessingError(String luid, SyncGPB.SyncCategoryType category, SyncGPB.SyncAction action) {
            log.add("error " + luid + " " + category + " " + action);
        }
    };

    /** Logs what it processes; fails the kinds of item it is told to. */
    private class ContactsAdapter extends SyncAdapter {
        /**
         * Kinds such as "delete" whose process call returns false.
         */
        final List<String> failing = new ArrayList<>();

        ContactsAdapter() {
            super(SyncGPB.SyncCategoryType.CONTACTS, manager);
        }

        /**
         * Logs every item before deciding the result, so a failing list still shows what it was
         * given.
         */
        private boolean process(String kind, List<SyncGPB.SyncItem> items) {
            for (SyncGPB.SyncItem item : items) {
                log.add(kind + " " + item.getLuid());
            }
            return !failing.contains(kind);
        }

        public List<SyncGPB.SyncItem.Builder> gatherOutgoingUpdates() { return List.of(); }
        public List<SyncGPB.SyncItem.Builder> gatherOutgoingAdds() { return List.of(); }
        public List<SyncGPB.SyncItem.Builder> gatherOutgoingDeletes() { return List.of(); }
        protected boolean processIncomingDeletes(List<SyncGPB.SyncItem> items, boolean c) { return process("delete", items); }
        protected boolean processIncomingAdds(List<SyncGPB.SyncItem> items, boolean c) { return process("add", items); }
        protected boolean processIncomingUpdates(List<SyncGPB.SyncItem> items, boolean c) { return process("update", items); }
        protected boolean processIncomingConflicts(List<SyncGPB.SyncItem> items, boolean c) { return process("conflict", items); }
        protected void processSuccessAcks(List<String> luids) { log.add("acks " + luids); }
        protected void processDeleteAcks(List<String> luids) { log.add("delete acks " + luids); }
        protected void processConflictAcks(List<String> luids) { log.add("conflict acks " + luids); }
        public void processErrorAcks() { log.add("error acks"); }
        public void removeAllLocalData() { }

        protected Uri getContentUriForFindingDuplicateRows() { return ContactsProviderUtil.CONTACTS_CONTENT_URI; }
        protected String getColumnForFindingDuplicateRows() { return "luid"; }
        protected String getColumnForIdentifyingRows() { return "_id"; }
    }

    private static SyncGPB.SyncItem item(String luid) {
        return SyncGPB.SyncItem.newBuilder().setLuid(luid).build();
    }

    @Test
    public void incomingItemsAreProcessedDeletesFirstAndAcksAfter() {
        ContactsAdapter adapter = new ContactsAdapter();
        assertFalse(adapter.receivedIncomingItems());
        // Items are received in the reverse of the expected order, so the log shows that
        // processIncoming sorts them: deletes, adds, updates, then conflicts.
        adapter.receiveIncomingConflict(item("c1"));
        adapter.receiveIncomingUpdate(item("u1"));
        adapter.receiveIncomingAdd(item("a1"));
        adapter.receiveIncomingDelete(item("d1"));
        adapter.receiveSuccessAck("a0");
        adapter.receiveDeleteAck("d0");
        assertTrue(adapter.receivedIncomingItems());

        assertTrue(adapter.processIncoming(false));
        adapter.processAcks();
        // processAcks passes on the received success and delete acks and calls processErrorAcks
        // even with no errors. No conflict acks arrived, and none are logged.
        assertEquals(List.of("delete d1", "add a1", "update u1", "conflict c1", "acks [a0]", "delete acks [d0]",
                "error acks"), log);

        // Completing both stages clears what was received, and processIncoming with nothing to do
        // returns true.
        adapter.completeSyncProcessing();
        adapter.completeAckProcessing();
        assertFalse(adapter.receivedIncomingItems());
        assertTrue("nothing received is a success", adapter.processIncoming(true));
    }

    @Test
    public void oneFailureFailsTheRoundButEveryListIsProcessed() {
        ContactsAdapter adapter = new ContactsAdapter();
        adapter.failing.add("delete");
        adapter.receiveIncomingDelete(item("d1"));
        adapter.receiveIncomingAdd(item("a1"));
        // The failed delete makes the round false, yet the add list is still processed.
        assertFalse(adapter.processIncoming(false));
        assertEquals(List.of("delete d1", "add a1"), log);

        // The adapter adds its own category, CONTACTS, before passing the error on to the manager.
        adapter.reportLuidProcessingError("a1", SyncGPB.SyncAction.ADD);
        assertEquals("error a1 CONTACTS ADD", log.get(2));
    }

    /**
     * Inserts rows with the given luids in order, runs removeDuplicateRows on a new adapter, and
     * returns "removed N" followed by the luids left, in _id order.
     */
    private List<String> removeDuplicates(String... luids) {
        Robolectric.setupContentProvider(SocialContactsProvider.class, ContactsProviderUtil.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String luid : luids) {
            ContentValues values = new ContentValues();
            values.put("luid", luid);
            resolver.insert(ContactsProviderUtil.CONTACTS_CONTENT_URI, values);
        }
        List<String> left = new ArrayList<>();
        left.add("removed " + new ContactsAdapter().removeDuplicateRows());
        try (Cursor c = resolver.query(ContactsProviderUtil.CONTACTS_CONTENT_URI, new String[] { "luid" }, null, null, "_id")) {
            while (c.moveToNext()) {
                left.add(c.getString(0));
            }
        }
        return left;
    }

    @Test
    public void duplicateRowsNextToEachOtherAreRemoved() {
        // Only neighbouring repeats go. From a,a one a is kept; b, a and b each differ from the
        // row before; from b,b one b is kept. That removes 2 rows.
        assertEquals(List.of("removed 2", "a", "b", "a", "b"), removeDuplicates("a", "a", "b", "a", "b", "b"));
    }

    @Test
    public void aNullValueIsKeptAndResetsTheComparisonAndAFirstEmptyValueIsKept() {
        // The second null is kept because null matches nothing and resets the comparison. The
        // second P2 repeats the first, so 1 row is removed.
        assertEquals(Arrays.asList("removed 1", "P1", null, null, "P2"), removeDuplicates("P1", null, null, "P2", "P2"));
        // The first "" is kept, so the comparison starts from no value rather than from an empty
        // string. The second "" is removed.
        assertEquals(List.of("removed 1", "", "a"), removeDuplicates("", "", "a"));
    }
}
