/*
 * Shows the account list, where each row has a checkbox, a name, a message count and a settings
 * button, and supplies the static cursors, header strings and adapters that both this screen and
 * MessageList use for the account and folder dropdowns. Summary and link rows are MatrixCursors
 * with the same first three columns as folder rows (id, name, count), so the dropdown adapters
 * read every row by position and tell the rows apart by their negative ids. Checking an account
 * writes isSelected to the account table, which the combined-inbox selection reads; clicking an
 * account opens its inbox in MessageList.
 */
package com.bn.nook.email.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bn.nook.email.AccountsDropDown;
import com.bn.nook.email.R;
import com.bn.nook.email.provider.EmailContent;

/**
 * The accounts screen, where the program starts: every account with its check, name, message
 * count and settings button, under a header whose label opens the accounts dropdown.
 */
public class AccountFolderList extends Activity {
    /** Selected values of the dropdowns besides account and folder ids. */
    public static final long COMBINED_INBOX = -2L;
    /**
     * Marks the link row that opens this screen, and is the selected value this screen passes when
     * it opens the accounts dropdown.
     */
    public static final long ACCOUNTS_SCREEN = -3L;
    /**
     * Becomes MessageList's selected value once its list shows search results.
     */
    public static final long SEARCH_RESULTS = -7L;

    /** A summary or folder row: id, name and message count first, as in an account row. */
    public static final String[] MAILBOX_PROJECTION = {
            EmailContent.RECORD_ID, EmailContent.Mailbox.DISPLAY_NAME, EmailContent.MESSAGE_COUNT };

    private AccountsDropDown mAccountsDropDown;
    /**
     * Owns the accounts cursor, which is closed in onDestroy by changing to null.
     */
    private AccountsAdapter mAdapter;

    public static void actionShowAccounts(Context context) {
        Intent intent = new Intent(context, AccountFolderList.class);
        // CLEAR_TOP removes any screens stacked above an existing instance of this screen;
        // NEW_TASK lets a caller without an activity context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_folder_list);
        mAccountsDropDown = new AccountsDropDown(this);
        final TextView label = (TextView) findViewById(R.id.accounts_dropdown);
        label.setText(R.string.accounts);
        label.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDropDown(mAccountsDropDown, label);
                // The popup is shown before its content is loaded; when ACCOUNTS_SCREEN reaches
                // AccountsDropDownAdapter as selectedValue, that adapter adds no link row.
                mAccountsDropDown.load(ACCOUNTS_SCREEN, label);
            }
        });
        // A null selection and a null sort order return every account in the provider's default
        // order.
        Cursor accounts = getContentResolver().query(EmailContent.Account.CONTENT_URI,
                EmailContent.Account.CONTENT_PROJECTION, null, null, null);
        mAdapter = new AccountsAdapter(this, accounts);
        ((ListView) findViewById(R.id.list)).setAdapter(mAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the accounts popup when the screen pauses.
        mAccountsDropDown.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Changing to a null cursor closes the old accounts cursor.
        mAdapter.changeCursor(null);
    }

    /**
     * Opens a dropdown under its header label.
     */
    static void showDropDown(AccountsDropDown dropDown, View label) {
        Context context = label.getContext();
        // The offsets come from AccountsDropDown's static helpers and are used for every dropdown
        // shown through this method.
        dropDown.getPopup().showAsDropDown(label, AccountsDropDown.getPopupHorizontalOffset(context),
                AccountsDropDown.getPopupVerticalOffset(context));
    }

    /**
     * One row that opens the accounts screen.
     */
    public static Cursor getAccountsLinkCursor(Context context) {
        MatrixCursor cursor = new MatrixCursor(MAILBOX_PROJECTION);
        // A count of 0 fills the count column so this row has the same shape as folder rows; its
        // id of -3 is how the adapters recognize it.
        cursor.addRow(new Object[] { ACCOUNTS_SCREEN, context.getString(R.string.accounts), 0 });
        return cursor;
    }

    /**
     * The folders of the account, all but the selected one unless includeSelected is set.
     */
    public static Cursor getAccountFoldersCursor(Context context, long accountId, long selectedFolderId,
            boolean includeSelected) {
        // Example: account 4, selected folder 9 and includeSelected false give ACCOUNT_KEY=? AND
        // RECORD_ID!=? with the arguments {"4","9"}.
        String selection = EmailContent.Mailbox.ACCOUNT_KEY + "=?";
        String[] args = { String.valueOf(accountId) };
        if (!includeSelected) {
            selection += " AND " + EmailContent.RECORD_ID + "!=?";
            // The array is rebuilt because the second placeholder needs a second argument.
            args = new String[] { args[0], String.valueOf(selectedFolderId) };
        }
        // Sorted by folder type, and by id within each type.
        return context.getContentResolver().query(EmailContent.Mailbox.CONTENT_URI, MAILBOX_PROJECTION, selection,
                args, EmailContent.Mailbox.TYPE + ", " + EmailContent.RECORD_ID);
    }

    /**
     * The combined-inbox row, with the number of messages in the inboxes of the checked accounts.
     */
    public static Cursor getSummaryChildCombinedCursor(Context context) {
        MatrixCursor cursor = new MatrixCursor(MAILBOX_PROJECTION);
        // The count is queried on each call, so it reflects the accounts checked at that moment.
        cursor.addRow(new Object[] { COMBINED_INBOX, getHeaderStringForCombinedInbox(context),
                getCombinedInboxCount(context) });
        return cursor;
    }

    /** The selection of the inboxes of the checked accounts. */
    static final String COMBINED_INBOX_MAILBOXES = EmailContent.Message.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox"
            + " WHERE type=" + EmailContent.Mailbox.TYPE_INBOX + " AND accountKey IN"
            + " (SELECT _id FROM Account WHERE isSelected=1))";

    /**
     * Counts by fetching every matching message id and reading the cursor's row count; the cursor
     * is closed even if counting throws.
     */
    private static int getCombinedInboxCount(Context context) {
        Cursor c = context.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                new String[] { EmailContent.RECORD_ID }, COMBINED_INBOX_MAILBOXES, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private static String getName(Context context, Uri uri, long id) {
        Cursor c = context.getContentResolver().query(uri, new String[] { EmailContent.Mailbox.DISPLAY_NAME },
                EmailContent.RECORD_ID + "=?", new String[] { String.valueOf(id) }, null);
        try {
            // Returns null when no row has the id, for example the folder id -1 that
            // actionHandleAccount passes when an account has no inbox.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public static String getHeaderStringByFolderId(Context context, long folderId) {
        return getName(context, EmailContent.Mailbox.CONTENT_URI, folderId);
    }

    public static String getHeaderStringByAccountId(Context context, long accountId) {
        return getName(context, EmailContent.Account.CONTENT_URI, accountId);
    }

    public static String getHeaderStringForCombinedInbox(Context context) {
        return context.getString(R.string.account_folder_list_summary_inbox);
    }

    public static String getHeaderStringForSearchResults(Context context, int count) {
        // Example: a count of 12 gives the search-results string followed by " (12)".
        return context.getString(R.string.message_list_search_results) + " (" + count + ")";
    }

    /**
     * The base of the dropdown adapters: rows of account_folder_dropdown_list_item.
     */
    public abstract static class AccountFolderAdapter extends CursorAdapter implements AdapterView.OnItemClickListener {
        AccountFolderAdapter(Context context, Cursor c) {
            // Flags 0 means the adapter registers no content observer, so rows change only when a
            // caller gives it a new cursor.
            super(context, c, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.account_folder_dropdown_list_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            AccountFolderDropDownListItem item = (AccountFolderDropDownListItem) view;
            item.bindViewInit(this, false);
            // The id and name are read by position, so every cursor given to these adapters must
            // put the id first and the name second, as MAILBOX_PROJECTION does.
            item.mAccountId = cursor.getLong(0);
            ((TextView) view.findViewById(R.id.name)).setText(getRowText(cursor));
        }

        /**
         * Subclasses append counts; the base shows only the name column.
         */
        String getRowText(Cursor cursor) {
            return cursor.getString(1);
        }
    }

    /**
     * The accounts dropdown: the combined-inbox row first (id -2), then the accounts, then, when
     * asked, a row that opens the accounts screen. Rows are told apart by their ids, so the number
     * of leading summary rows is not kept.
     */
    public static class AccountsDropDownAdapter extends AccountFolderAdapter {
        /**
         * Whether getCount reports one extra row past the cursor, which getView draws as the link
         * to the accounts screen.
         */
        private boolean mAddLinkToAccounts;

        /**
         * Away from the accounts screen the link row is added, unless the cursor is itself the
         * link cursor (no accounts), whose one row has id -3.
         */
        public AccountsDropDownAdapter(Cursor c, Context context, int mailboxCount, TextView header,
                TextView toggle, Long selectedValue) {
            super(context, c);
            // moveToFirst leaves the cursor on row 0; an empty cursor does not count as the link
            // cursor.
            boolean linkCursor = c.moveToFirst() && c.getLong(0) == ACCOUNTS_SCREEN;
            // selectedValue must be non-null, because comparing it with the long constant unboxes
            // it.
            mAddLinkToAccounts = !linkCursor && selectedValue != ACCOUNTS_SCREEN;
        }

        public void setAddLinkToAccounts(boolean addLink) {
            mAddLinkToAccounts = addLink;
            // Makes the list read getCount again, which adds or drops the link row.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Example: three cursor rows with the link on give 4; positions 0 to 2 come from the
            // cursor and position 3 is the link.
            return super.getCount() + (mAddLinkToAccounts ? 1 : 0);
        }

        private boolean isLinkRow(int position) {
            // The link row is the position right after the last cursor row; when the link is off,
            // getCount never reaches that position.
            return position == super.getCount();
        }

        @Override
        public Object getItem(int position) {
            return isLinkRow(position) ? null : super.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            // Giving the link row the id -3 lets onItemClick handle it exactly like a cursor row
            // with that id.
            return isLinkRow(position) ? ACCOUNTS_SCREEN : super.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            // Link rows and cursor rows share one layout, so with a single view type either can
            // recycle the other's view.
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (!isLinkRow(position)) {
                return super.getView(position, convertView, parent);
            }
            // A recycled view is reused as it is; only its id and name are overwritten, and
            // bindViewInit is not called for the link row.
            View view = convertView != null ? convertView : newView(mContext, getCursor(), parent);
            ((AccountFolderDropDownListItem) view).mAccountId = ACCOUNTS_SCREEN;
            ((TextView) view.findViewById(R.id.name)).setText(R.string.accounts);
            return view;
        }

        @Override
        String getRowText(Cursor cursor) {
            long id = cursor.getLong(0);
            // Example: id 5, name Work and count 3 give "Work (3)"; the combined-inbox row gets
            // its count the same way, while the link row with id -3 shows only its name.
            return id == ACCOUNTS_SCREEN ? cursor.getString(1) : cursor.getString(1) + " (" + cursor.getInt(2) + ")";
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Dispatches by row id: -3 reopens the accounts screen, -2 opens the combined inbox
            // with -2 as both account and folder, and any other id is taken as an account whose
            // inbox is looked up.
            if (id == ACCOUNTS_SCREEN) {
                actionShowAccounts(mContext);
            } else if (id == COMBINED_INBOX) {
                MessageList.actionHandleMailbox(mContext, COMBINED_INBOX, COMBINED_INBOX);
            } else {
                MessageList.actionHandleAccount(mContext, id);
            }
        }
    }

    /**
     * The folders dropdown of one account.
     */
    public static class FoldersAdapter extends AccountFolderAdapter {
        /**
         * Must be changed with setAccountKey whenever the cursor switches to another account's
         * folders, since every click is sent under this account.
         */
        private long mAccountKey;

        private FoldersAdapter(Cursor c, Context context, long accountKey) {
            super(context, c);
            mAccountKey = accountKey;
        }

        public static FoldersAdapter getInstance(Cursor c, Context context, long accountKey) {
            return new FoldersAdapter(c, context, accountKey);
        }

        public void setAccountKey(long accountKey) {
            mAccountKey = accountKey;
        }

        @Override
        String getRowText(Cursor cursor) {
            return cursor.getString(1) + " (" + cursor.getInt(2) + ")";
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row id is the folder id, which together with the stored account id opens
            // MessageList on that folder.
            MessageList.actionHandleMailbox(mContext, mAccountKey, id);
        }
    }

    /**
     * The accounts of the accounts screen, rows of account_folder_list_item.
     */
    public class AccountsAdapter extends CursorAdapter {
        AccountsAdapter(Context context, Cursor c) {
            // Unlike the dropdown adapters, this adapter registers a content observer on its
            // cursor.
            super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.account_folder_list_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            AccountFolderListItem item = (AccountFolderListItem) view;
            item.bindViewInit(this, false);
            item.mAccountId = cursor.getLong(EmailContent.Account.CONTENT_ID_COLUMN);
            // Only the value 1 counts as checked.
            item.mSelected = cursor.getInt(EmailContent.Account.CONTENT_IS_SELECTED_COLUMN) == 1;
            ((CheckBox) view.findViewById(R.id.selected)).setChecked(item.mSelected);
            ((TextView) view.findViewById(R.id.subject))
                    .setText(cursor.getString(EmailContent.Account.CONTENT_DISPLAY_NAME_COLUMN));
            ((TextView) view.findViewById(R.id.all_message_count))
                    .setText(String.valueOf(cursor.getInt(EmailContent.Account.CONTENT_MESSAGE_COUNT_COLUMN)));
        }

        /** Nothing here deletes accounts. */
        public boolean isOnDeletingAccountView(long accountId) {
            return false;
        }

        public void updateSelected(AccountFolderListItem item, boolean selected) {
            ContentValues values = new ContentValues();
            values.put(EmailContent.Account.IS_SELECTED, selected ? 1 : 0);
            // The flag is written to the provider before the checkbox changes, so the next
            // combined-inbox query already counts this account or leaves it out.
            getContentResolver().update(EmailContent.Account.CONTENT_URI, values, EmailContent.RECORD_ID + "=?",
                    new String[] { String.valueOf(item.mAccountId) });
            ((CheckBox) item.findViewById(R.id.selected)).setChecked(selected);
        }

        public void onClickFolder(AccountFolderListItem item) {
            // actionHandleAccount looks up the account's inbox and opens it.
            MessageList.actionHandleAccount(AccountFolderList.this, item.mAccountId);
        }

        public void onClickSettings(AccountFolderListItem item) {
            // Opens the system sync settings as a whole; the item it was called with is not used.
            startActivity(new Intent(Settings.ACTION_SYNC_SETTINGS));
        }
    }
}
