/*
 * Lists the messages of one folder, or all messages in the inboxes of checked accounts, newest
 * first, with account and folder dropdowns in the header and a search box above the list. Each
 * edit of the box cancels any running search and starts a SearchTask, which runs the same
 * selection plus a LIKE filter on a worker thread and shows its cursor in a SearchResultsView laid
 * over the list; clearing the box removes that panel. showSearchResultsInPane moves the results
 * cursor into the main list and marks the screen as showing results. Cursors pass between adapters
 * by swap or change, and onDestroy closes whatever remains.
 */
package com.bn.nook.email.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bn.nook.email.AccountsDropDown;
import com.bn.nook.email.FoldersDropDown;
import com.bn.nook.email.R;
import com.bn.nook.email.Utility;
import com.bn.nook.email.provider.EmailContent;
import com.bn.nook.email.widget.ErasableEditText;
import com.bn.nook.email.widget.SearchResultsView;

/**
 * The messages of one account's folder, or of the combined inbox, newest first, with a search box
 * over them.
 */
public class MessageList extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Intent extras read in onCreate; when they are missing, both default to -2, the combined
     * inbox.
     */
    private static final String EXTRA_ACCOUNT_ID = "com.bn.nook.email.MessageList_account_id";
    private static final String EXTRA_MAILBOX_ID = "com.bn.nook.email.MessageList_mailbox_id";

    public ErasableEditText mSearchBox;

    /** The account, or -2 for the combined inbox. */
    private long mAccountId;
    /**
     * The folder shown: -2 for the combined inbox, or -1 when actionHandleAccount found no inbox
     * for the account.
     */
    private long mMailboxId;
    /** What the accounts dropdown has selected: the account, -2, or -7 once results fill the list. */
    private long mSelectedValue;

    private TextView mAccountLabel;
    private TextView mFolderLabel;
    private AccountsDropDown mAccountsDropDown;
    private FoldersDropDown mFoldersDropDown;
    private ListView mListView;
    private MessageListAdapter mListAdapter;
    private FrameLayout mListContainer;
    private SearchResultsView mSearchResultsView;
    /**
     * The running search, if any; it is replaced on each edit and set to null when the panel is
     * taken away.
     */
    private SearchTask mSearchTask;

    public static void actionHandleAccount(Context context, long accountId) {
        Cursor c = context.getContentResolver().query(EmailContent.Mailbox.CONTENT_URI,
                new String[] { EmailContent.RECORD_ID },
                EmailContent.Mailbox.ACCOUNT_KEY + "=? AND " + EmailContent.Mailbox.TYPE + "=?",
                new String[] { String.valueOf(accountId), String.valueOf(EmailContent.Mailbox.TYPE_INBOX) }, null);
        try {
            // When the account has no inbox, the folder id passed on is -1; the cursor is closed
            // even if starting the activity throws.
            actionHandleMailbox(context, accountId, c.moveToFirst() ? c.getLong(0) : -1);
        } finally {
            c.close();
        }
    }

    public static void actionHandleMailbox(Context context, long accountId, long mailboxId) {
        Intent intent = new Intent(context, MessageList.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(EXTRA_MAILBOX_ID, mailboxId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_list);
        mAccountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, AccountFolderList.COMBINED_INBOX);
        mMailboxId = getIntent().getLongExtra(EXTRA_MAILBOX_ID, AccountFolderList.COMBINED_INBOX);
        // Starts as the account id (or -2) and changes to -7 only in showSearchResultsInPane.
        mSelectedValue = mAccountId;

        mAccountsDropDown = new AccountsDropDown(this);
        mAccountLabel = (TextView) findViewById(R.id.accounts_dropdown);
        mAccountLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AccountFolderList.showDropDown(mAccountsDropDown, v);
                // Passes the current selected value, so after search results move into the list
                // the dropdown receives -7.
                mAccountsDropDown.load(mSelectedValue, mAccountLabel);
            }
        });
        mFolderLabel = (TextView) findViewById(R.id.folders_dropdown);
        // The combined inbox has no single account, so the folder label is hidden and no folder
        // dropdown is created; mFoldersDropDown stays null, which onPause checks.
        if (mAccountId == AccountFolderList.COMBINED_INBOX) {
            mAccountLabel.setText(AccountFolderList.getHeaderStringForCombinedInbox(this));
            mFolderLabel.setVisibility(View.GONE);
        } else {
            mAccountLabel.setText(AccountFolderList.getHeaderStringByAccountId(this, mAccountId));
            mFolderLabel.setText(AccountFolderList.getHeaderStringByFolderId(this, mMailboxId));
            mFoldersDropDown = new FoldersDropDown(this);
            mFolderLabel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AccountFolderList.showDropDown(mFoldersDropDown, v);
                    mFoldersDropDown.load(mAccountId, mMailboxId);
                }
            });
        }

        mListContainer = (FrameLayout) findViewById(R.id.list_container);
        mListView = (ListView) findViewById(R.id.list);
        // The unfiltered query; this adapter keeps the main cursor until showSearchResultsInPane
        // or onDestroy changes it.
        mListAdapter = new MessageListAdapter(this, queryMessages(null));
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);

        mSearchBox = (ErasableEditText) findViewById(R.id.searchbox);
        mSearchBox.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Input of only whitespace counts as empty and turns search off; any other edit
                // starts a new search.
                String query = s.toString().trim();
                if (query.length() == 0) {
                    turnOffSearch();
                } else {
                    search(query);
                }
            }
        });
    }

    /**
     * The messages of this screen's folder or of the combined inbox, those that contain the query
     * in sender, subject or body where a query is given.
     */
    private Cursor queryMessages(String query) {
        String selection;
        String[] args;
        if (mAccountId == AccountFolderList.COMBINED_INBOX) {
            // For the combined inbox, the subquery needs no arguments.
            selection = AccountFolderList.COMBINED_INBOX_MAILBOXES;
            args = new String[0];
        } else {
            selection = EmailContent.Message.MAILBOX_KEY + "=?";
            args = new String[] { String.valueOf(mMailboxId) };
        }
        if (query != null) {
            // Example: folder 7 and the query "tax" give (MAILBOX_KEY=?) AND (FROM_LIST LIKE ? OR
            // SUBJECT LIKE ? OR BODY LIKE ?) with the arguments {"7","%tax%","%tax%","%tax%"}.
            selection = "(" + selection + ") AND (" + EmailContent.Message.FROM_LIST + " LIKE ? OR "
                    + EmailContent.Message.SUBJECT + " LIKE ? OR " + EmailContent.Message.BODY + " LIKE ?)";
            String like = "%" + query + "%";
            String[] withQuery = new String[args.length + 3];
            // The base arguments go first because their placeholders come first in the selection.
            System.arraycopy(args, 0, withQuery, 0, args.length);
            withQuery[args.length] = withQuery[args.length + 1] = withQuery[args.length + 2] = like;
            args = withQuery;
        }
        return getContentResolver().query(EmailContent.Message.CONTENT_URI, EmailContent.Message.CONTENT_PROJECTION,
                selection, args, EmailContent.Message.TIMESTAMP + " DESC");
    }

    private void search(String query) {
        // The panel and its adapter are created on the first search and kept until turnOffSearch
        // or showSearchResultsInPane removes them.
        if (mSearchResultsView == null) {
            mSearchResultsView = new SearchResultsView(this, new MessageListAdapter(this, null));
            mListContainer.addView(mSearchResultsView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mSearchResultsView.mSearchDynamicTitle.setText(query);
        // The progress indicator stays visible until the newest task's onPostExecute hides it.
        mSearchResultsView.setProgressVisible(true);
        // A cancelled older task hands its cursor to onCancelled instead of onPostExecute, so only
        // the newest result reaches the panel.
        Utility.cancelTaskInterrupt(mSearchTask);
        // execute returns the task itself, hence the cast.
        mSearchTask = (SearchTask) new SearchTask(mSearchResultsView).execute(query);
    }

    private class SearchTask extends AsyncTask<String, Void, Cursor> {
        /**
         * The panel is captured when the task is created, not read from the field later.
         */
        private final SearchResultsView mView;

        SearchTask(SearchResultsView view) {
            mView = view;
        }

        @Override
        protected Cursor doInBackground(String... query) {
            Cursor c = queryMessages(query[0]);
            // getCount makes the query run here on the worker thread instead of on the UI thread
            // when the list first reads the cursor.
            c.getCount();
            return c;
        }

        @Override
        protected void onCancelled(Cursor c) {
            // The result may be null, so it is checked before closing.
            if (c != null) {
                c.close();
            }
        }

        @Override
        protected void onPostExecute(Cursor c) {
            ((CursorAdapter) mView.mListView.getAdapter()).changeCursor(c);
            // The title shows the result count, for example " (0)" when nothing matches.
            mView.mSearchTitle.setText(AccountFolderList.getHeaderStringForSearchResults(MessageList.this, c.getCount()));
            mView.setProgressVisible(false);
        }
    }

    /**
     * Removes the search results panel.
     */
    public void turnOffSearch() {
        // The taken cursor is closed here because no adapter holds it any more.
        Cursor results = takeSearchResults();
        if (results != null) {
            results.close();
        }
    }

    /** Removes the panel and hands back its results. */
    private Cursor takeSearchResults() {
        // The search is cancelled first so that it cannot post into a panel that is being removed.
        Utility.cancelTaskInterrupt(mSearchTask);
        mSearchTask = null;
        if (mSearchResultsView == null) {
            return null;
        }
        mListContainer.removeView(mSearchResultsView);
        // swapCursor returns the old cursor without closing it, so the caller decides whether to
        // close it or reuse it.
        Cursor results = ((CursorAdapter) mSearchResultsView.mListView.getAdapter()).swapCursor(null);
        mSearchResultsView = null;
        return results;
    }

    /**
     * Shows the search results in the message list itself, under the search-results header.
     */
    public void showSearchResultsInPane() {
        Cursor results = takeSearchResults();
        // There is nothing to move when no panel exists.
        if (results == null) {
            return;
        }
        mSelectedValue = AccountFolderList.SEARCH_RESULTS;
        // The count is read before the cursor moves into the main adapter.
        mAccountLabel.setText(AccountFolderList.getHeaderStringForSearchResults(this, results.getCount()));
        mFolderLabel.setVisibility(View.GONE);
        // changeCursor closes the folder's own cursor, and the list now holds the search results.
        mListAdapter.changeCursor(results);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the message by its row id; mMailboxId stays the folder id even while search
        // results are shown, and is -2 for the combined inbox.
        MessageView.actionView(this, id, mMailboxId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAccountsDropDown.dismiss();
        // Null on the combined inbox, where no folder dropdown is created.
        if (mFoldersDropDown != null) {
            mFoldersDropDown.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any results still in the panel, then the main list's cursor.
        turnOffSearch();
        mListAdapter.changeCursor(null);
    }

    /**
     * Messages in rows of message_list_item.
     */
    public static class MessageListAdapter extends CursorAdapter {
        public MessageListAdapter(Context context, Cursor c) {
            super(context, c, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.message_list_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((MessageListItem) view).mMessageId = cursor.getLong(EmailContent.Message.CONTENT_ID_COLUMN);
            ((TextView) view.findViewById(R.id.from)).setText(cursor.getString(EmailContent.Message.CONTENT_FROM_LIST_COLUMN));
            // A null or empty subject shows a placeholder string instead.
            String subject = cursor.getString(EmailContent.Message.CONTENT_SUBJECT_COLUMN);
            ((TextView) view.findViewById(R.id.subject))
                    .setText(TextUtils.isEmpty(subject) ? context.getString(R.string.empty_subject) : subject);
            ((TextView) view.findViewById(R.id.date)).setText(DateUtils.formatDateTime(context,
                    cursor.getLong(EmailContent.Message.CONTENT_TIMESTAMP_COLUMN), DateUtils.FORMAT_SHOW_DATE));
        }
    }
}
