/*
 * End-to-end tests of the mail screens. Each test loads MAIL through MailServer.sync, starts an
 * activity with Robolectric, and acts on it through taps, clicks, dropdown popups or the search
 * box. It then follows the intents fired into the next activity. The helpers keep each
 * ActivityController for later lifecycle steps, build list rows from adapters so rows off screen
 * count too, and wait with Await.until for work that finishes off the main thread. Several tests
 * rely on the ids the sync gives in file order.
 */
package com.bn.nook.email.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bn.nook.Await;
import com.bn.nook.email.AccountsDropDown;
import com.bn.nook.email.R;
import com.bn.nook.email.Utility;
import com.bn.nook.email.mailserver.MailServer;
import com.bn.nook.email.provider.EmailContent;
import com.bn.nook.email.widget.SearchResultsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EmailProgramTest {
    /**
     * Two accounts: the first has two Inbox messages and a Trips folder with one, the second one
     * Inbox message. So the inboxes hold 2 + 1 = 3 messages, and the word lunch occurs in one
     * message of each folder.
     */
    private static final String MAIL = String.join("\n",
            "Account: Home <ann@home.example>",
            "Folder: Inbox",
            "From: Bob <bob@example.com>", "Date: 2026-12-01 09:30", "Subject: Lunch", "", "Friday?", ".",
            "From: Library <news@library.example>", "Date: 2026-12-03 17:05", "Subject: Holds ready", "", "Come by.", ".",
            "Folder: Trips",
            "From: Carol <carol@example.com>", "Date: 2026-11-20 08:15", "Subject: Tickets", "", "Lunch at the station.", ".",
            "Account: Work <ann@work.example>",
            "Folder: Inbox",
            "From: Dan <dan@work.example>", "Date: 2026-12-02 11:00", "Subject: Budget", "", "Review before lunch.", ".");

    private static void sync() throws Exception {
        MailServer.sync(RuntimeEnvironment.getApplication().getContentResolver(), new StringReader(MAIL));
    }

    /**
     * Maps each started activity to its controller so a test can pause it later.
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Starts the activity the last one asked for. */
    private Activity follow(Activity from) {
        // getNextStartedActivity takes the oldest started intent not yet read, so each follow
        // consumes one start.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            // A component class that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    private static List<String> rows(ListView list, int textId) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with a null convert view builds a fresh row for each adapter position, so
            // rows off screen are read too, not only the laid-out children.
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return rows;
    }

    private static void click(ListView list, int position) {
        // Clicks with a freshly built row view, so positions that are not laid out can be clicked
        // as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the header label and waits for its dropdown's rows. */
    private static ListView openDropDown(Activity activity, int labelId) {
        activity.findViewById(labelId).performClick();
        // The newest popup the application recorded; the accounts and folders dropdowns use
        // different list ids inside it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(
                labelId == R.id.accounts_dropdown ? R.id.listView : R.id.narrowListView);
        // The rows are loaded asynchronously, so the adapter is set only once loading finishes.
        Await.until(() -> list.getAdapter() != null);
        return list;
    }

    private static void tap(View view, int x) {
        long now = SystemClock.uptimeMillis();
        // y = 5 keeps the touch inside the row's top band; x picks which region of the row is hit.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
    }

    private static boolean isSelected(long accountId) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(EmailContent.Account.CONTENT_URI,
                EmailContent.Account.CONTENT_PROJECTION, "_id=?", new String[] { String.valueOf(accountId) }, null)) {
            c.moveToFirst();
            // Only the value 1 counts as selected.
            return c.getInt(EmailContent.Account.CONTENT_IS_SELECTED_COLUMN) == 1;
        }
    }

    @Test
    public void theAccountsScreenListsAccountsAndEachRowRegionActs() throws Exception {
        sync();
        AccountFolderList accounts = start(AccountFolderList.class, null);
        ListView list = (ListView) accounts.findViewById(R.id.list);
        // Counts cover all folders of an account: the first account's two Inbox messages plus one
        // in Trips.
        assertEquals(List.of("Home", "Work"), rows(list, R.id.subject));
        assertEquals(List.of("3", "1"), rows(list, R.id.all_message_count));

        View home = list.getChildAt(0);
        // Two pixels inside the checkbox's right edge: the tap clears the selection both in the
        // database and on the box.
        tap(home, home.findViewById(R.id.selected).getRight() - 2);
        assertFalse(isSelected(1));
        assertFalse(((CheckBox) home.findViewById(R.id.selected)).isChecked());

        // A tap 5 pixels into the settings button opens the system sync settings instead of the
        // account.
        tap(home, home.findViewById(R.id.settings_button).getLeft() + 5);
        assertEquals(Settings.ACTION_SYNC_SETTINGS, shadowOf(accounts).getNextStartedActivity().getAction());

        // A tap on the name opens that account's Inbox in MessageList.
        tap(home, home.findViewById(R.id.subject).getLeft() + 10);
        MessageList inbox = (MessageList) follow(accounts);
        assertEquals("Home", text(inbox, R.id.accounts_dropdown));
        assertEquals("Inbox", text(inbox, R.id.folders_dropdown));
        assertEquals("newest first", List.of("Library <news@library.example>", "Bob <bob@example.com>"),
                rows((ListView) inbox.findViewById(R.id.list), R.id.from));
    }

    @Test
    public void theAccountsDropDownOpensTheCombinedInboxAnAccountAndTheAccountsScreen() throws Exception {
        sync();
        AccountFolderList accounts = start(AccountFolderList.class, null);
        ListView dropDown = openDropDown(accounts, R.id.accounts_dropdown);
        // From the accounts screen the list offers the combined inbox and each account with inbox
        // totals, and no link back to the accounts screen.
        assertEquals(List.of("Combined Inbox (3)", "Home (3)", "Work (1)"), rows(dropDown, R.id.name));
        // The header row above the list names the screen the dropdown was opened from.
        assertEquals("Accounts", ((TextView) ((View) dropDown.getParent()).findViewById(R.id.curently_selected)).getText().toString());

        click(dropDown, 0);
        MessageList combined = (MessageList) follow(accounts);
        assertEquals("Combined Inbox", text(combined, R.id.accounts_dropdown));
        assertEquals(View.GONE, combined.findViewById(R.id.folders_dropdown).getVisibility());
        assertEquals(List.of("Holds ready", "Budget", "Lunch"), rows((ListView) combined.findViewById(R.id.list), R.id.subject));

        dropDown = openDropDown(combined, R.id.accounts_dropdown);
        // From the combined inbox its own entry is left out and an Accounts link is added at the
        // end.
        assertEquals(List.of("Home (3)", "Work (1)", "Accounts"), rows(dropDown, R.id.name));
        click(dropDown, 1);
        MessageList work = (MessageList) follow(combined);
        assertEquals("Work", text(work, R.id.accounts_dropdown));

        dropDown = openDropDown(work, R.id.accounts_dropdown);
        // The same rule applies from an account: Work is left out, so position 2 is the Accounts
        // link.
        assertEquals(List.of("Combined Inbox (3)", "Home (3)", "Accounts"), rows(dropDown, R.id.name));
        click(dropDown, 2);
        assertTrue(follow(work) instanceof AccountFolderList);
        // Pausing goes through the stored controller and must dismiss the dropdown shown on that
        // screen.
        controllers.get(work).pause();
        assertFalse("pausing dismisses the dropdown",
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void theFoldersDropDownLeavesOutTheOpenFolderAndOpensAnother() throws Exception {
        sync();
        AccountFolderList accounts = start(AccountFolderList.class, null);
        // Account 1 is the first account in MAIL; this opens its Inbox.
        MessageList.actionHandleAccount(accounts, 1);
        MessageList inbox = (MessageList) follow(accounts);

        ListView folders = openDropDown(inbox, R.id.folders_dropdown);
        // Only the folder not already open is offered.
        assertEquals(List.of("Trips (1)"), rows(folders, R.id.name));
        click(folders, 0);
        MessageList trips = (MessageList) follow(inbox);
        assertEquals("Trips", text(trips, R.id.folders_dropdown));
        assertEquals(List.of("Tickets"), rows((ListView) trips.findViewById(R.id.list), R.id.subject));
    }

    @Test
    public void aDropDownLoadCancelledAfterItsQueryClosesItsCursors() throws Exception {
        sync();
        AccountFolderList accounts = start(AccountFolderList.class, null);
        ListView list = new ListView(accounts);
        LoadDropDownsTask task = new LoadDropDownsTask(accounts, list, new PopupWindow(list), -1L, null, null, -2L);
        // get() waits for the query, but the result reaches the main looper only at the idle
        // below. So the cancel on the next line falls between the query and its delivery.
        Object[] result = task.execute().get();
        Utility.cancelTaskInterrupt(task); // as a newer load or a dismiss does
        ShadowLooper.idleMainLooper();
        // Even when cancelled, the task closes both cursors it opened and never sets an adapter.
        assertTrue(((Cursor) result[0]).isClosed());
        assertTrue(((Cursor) result[1]).isClosed());
        assertNull(list.getAdapter());
    }

    private static SearchResultsView search(MessageList list, String query) {
        list.mSearchBox.setText(query);
        ViewGroup container = (ViewGroup) list.findViewById(R.id.list_container);
        // Setting the text adds the results view as the last child of the list container.
        SearchResultsView results = (SearchResultsView) container.getChildAt(container.getChildCount() - 1);
        // Searching finishes off the main thread, so wait until rows exist and the progress
        // indicator is hidden.
        Await.until(() -> results.mListView.getAdapter().getCount() > 0
                && results.findViewById(R.id.search_progress).getVisibility() == View.INVISIBLE);
        return results;
    }

    @Test
    public void searchShowsResultsClosesShowsThemInTheListAndOpensAMessage() throws Exception {
        sync();
        AccountFolderList accounts = start(AccountFolderList.class, null);
        // COMBINED_INBOX is passed as both the account and the mailbox to open the combined inbox.
        MessageList.actionHandleMailbox(accounts, AccountFolderList.COMBINED_INBOX, AccountFolderList.COMBINED_INBOX);
        MessageList combined = (MessageList) follow(accounts);

        SearchResultsView results = search(combined, "lunch");
        assertEquals("Search results (2)", results.mSearchTitle.getText().toString());
        assertEquals("lunch", results.mSearchDynamicTitle.getText().toString());
        // The third lunch message is in the Trips folder, which the combined inbox does not cover.
        assertEquals("the combined inbox leaves out other folders", List.of("Budget", "Lunch"),
                rows(results.mListView, R.id.subject));

        // Closing removes the results view and clears the search box.
        results.findViewById(R.id.suggest_close).performClick();
        assertNull(results.getParent());
        assertEquals("", combined.mSearchBox.getText().toString());

        // Upper case still finds Holds ready, so the search ignores case.
        results = search(combined, "HOLDS");
        // show_in_panel moves the results into the main list and puts their count in the header.
        results.findViewById(R.id.show_in_panel).performClick();
        assertNull(results.getParent());
        assertEquals("Search results (1)", text(combined, R.id.accounts_dropdown));
        ListView list = (ListView) combined.findViewById(R.id.list);
        assertEquals(List.of("Holds ready"), rows(list, R.id.subject));
        ListView dropDown = openDropDown(combined, R.id.accounts_dropdown);
        // With results shown, the dropdown offers the same entries as from the combined inbox.
        assertEquals(List.of("Home (3)", "Work (1)", "Accounts"), rows(dropDown, R.id.name));
        // A second tap on the label closes the popup before the list row is clicked.
        combined.findViewById(R.id.accounts_dropdown).performClick(); // closes it again
        ShadowLooper.idleMainLooper();

        click(list, 0);
        Activity message = follow(combined);
        assertEquals("Holds ready", text(message, R.id.subject));
        assertEquals("Library <news@library.example>", text(message, R.id.from));
        assertEquals("Come by.", text(message, R.id.message_content));
    }

    @Test
    public void searchInAFolderFindsOnlyItsMessages() throws Exception {
        sync();
        AccountFolderList accounts = start(AccountFolderList.class, null);
        // Account 1, mailbox 2: the sync gives the Trips folder id 2, as the second folder in
        // MAIL.
        MessageList.actionHandleMailbox(accounts, 1, 2);
        SearchResultsView results = search((MessageList) follow(accounts), "lunch");
        assertEquals(List.of("Tickets"), rows(results.mListView, R.id.subject));
        // Id 3 is the Tickets message, the third message in MAIL.
        results.mListView.performItemClick(results.mListView.getAdapter().getView(0, null, results.mListView), 0, 3);
        // The results view lives in the MessageList, whose context is the activity that starts the
        // message screen.
        assertEquals("Tickets", text(follow((Activity) results.getContext()), R.id.subject));
    }

    @Test
    public void theCombinedInboxCoversTheCheckedAccountsOnly() throws Exception {
        sync();
        ContentValues unchecked = new ContentValues();
        unchecked.put(EmailContent.Account.IS_SELECTED, 0);
        // Unchecks the second account before any screen opens.
        RuntimeEnvironment.getApplication().getContentResolver().update(EmailContent.Account.CONTENT_URI, unchecked,
                "_id=?", new String[] { "2" });
        AccountFolderList accounts = start(AccountFolderList.class, null);
        // The combined count drops to 2, the first account's Inbox only, while each account keeps
        // its own count.
        assertEquals(List.of("Combined Inbox (2)", "Home (3)", "Work (1)"),
                rows(openDropDown(accounts, R.id.accounts_dropdown), R.id.name));
    }

    @Test
    public void withNoAccountTheDropDownOffersTheLinkToTheAccountsScreen() {
        // No sync, so there are no accounts.
        AccountFolderList accounts = start(AccountFolderList.class, null);
        ListView dropDown = openDropDown(accounts, R.id.accounts_dropdown);
        assertEquals(List.of("Accounts"), rows(dropDown, R.id.name));
        click(dropDown, 0);
        assertTrue(follow(accounts) instanceof AccountFolderList);
    }

    @Test
    public void theDropDownOffsetsFollowTheControlBar() {
        AccountFolderList accounts = start(AccountFolderList.class, null);
        // At this screen configuration the vertical offset is -42 and the horizontal one -7.
        assertEquals(-(60 - 8 - 10), AccountsDropDown.getPopupVerticalOffset(accounts));
        assertEquals(-7, AccountsDropDown.getPopupHorizontalOffset(accounts));
    }
}
