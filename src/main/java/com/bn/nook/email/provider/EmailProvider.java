/*
 * Stores accounts, mailboxes and messages in one SQLite database behind a content provider. A
 * UriMatcher turns each of three exact paths into a code that indexes both TABLES, used for
 * inserts and updates, and VIEWS, used for queries. Account and mailbox reads therefore carry a
 * computed messageCount, while messages are read straight from their table. Every insert and
 * update notifies the base URI that every returned cursor watches, and deletes are refused.
 */
package com.bn.nook.email.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps accounts, mailboxes and messages in SQLite. Account and mailbox rows are read through
 * views that add their message counts.
 */
public class EmailProvider extends ContentProvider {
    private static final String DATABASE_NAME = "EmailProvider.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * These codes double as indexes into TABLES and VIEWS, so the three arrays must keep this
     * order.
     */
    private static final int ACCOUNT = 0;
    private static final int MAILBOX = 1;
    private static final int MESSAGE = 2;

    private static final String[] TABLES = {
            EmailContent.Account.TABLE_NAME, EmailContent.Mailbox.TABLE_NAME, EmailContent.Message.TABLE_NAME };
    private static final String[] VIEWS = { "AccountView", "MailboxView", EmailContent.Message.TABLE_NAME };

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sMatcher.addURI(EmailContent.AUTHORITY, "account", ACCOUNT);
        sMatcher.addURI(EmailContent.AUTHORITY, "mailbox", MAILBOX);
        sMatcher.addURI(EmailContent.AUTHORITY, "message", MESSAGE);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // isSelected defaults to 0, so a new account starts outside the combined inbox until
            // an update sets it.
            db.execSQL("CREATE TABLE Account (_id INTEGER PRIMARY KEY AUTOINCREMENT, displayName TEXT,"
                    + " emailAddress TEXT, isSelected INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE Mailbox (_id INTEGER PRIMARY KEY AUTOINCREMENT, accountKey INTEGER,"
                    + " displayName TEXT, type INTEGER)");
            db.execSQL("CREATE TABLE Message (_id INTEGER PRIMARY KEY AUTOINCREMENT, accountKey INTEGER,"
                    + " mailboxKey INTEGER, fromList TEXT, subject TEXT, timeStamp INTEGER, body TEXT)");
            // The count is a correlated subquery worked out at each read, so an account with no
            // messages shows 0.
            db.execSQL("CREATE VIEW AccountView AS SELECT Account.*, (SELECT COUNT(*) FROM Message"
                    + " WHERE Message.accountKey = Account._id) AS messageCount FROM Account");
            db.execSQL("CREATE VIEW MailboxView AS SELECT Mailbox.*, (SELECT COUNT(*) FROM Message"
                    + " WHERE Message.mailboxKey = Mailbox._id) AS messageCount FROM Mailbox");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private DatabaseHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    private int match(Uri uri) {
        int match = sMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        // A null projection returns every column of the view, including messageCount for accounts
        // and mailboxes.
        Cursor c = mHelper.getReadableDatabase().query(VIEWS[match], projection, selection,
                selectionArgs, null, null, sortOrder);
        // Watching the base URI rather than uri means, for example, that a new message refreshes
        // the mailbox cursors whose counts it changes.
        c.setNotificationUri(getContext().getContentResolver(), EmailContent.CONTENT_URI);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        // SQLiteDatabase.insert returns -1 when the row cannot be written, and that value is then
        // appended to the returned URI.
        long id = mHelper.getWritableDatabase().insert(TABLES[match], null, values);
        getContext().getContentResolver().notifyChange(EmailContent.CONTENT_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        // A null selection updates every row of the table. Writes always go to the tables, never
        // the views.
        int count = mHelper.getWritableDatabase().update(TABLES[match], values, selection,
                selectionArgs);
        getContext().getContentResolver().notifyChange(EmailContent.CONTENT_URI, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The email program deletes nothing");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
