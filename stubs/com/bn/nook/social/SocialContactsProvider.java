// Stand-in for the social application's contacts provider (ContactsProviderUtil.AUTHORITY): the
// contacts and emails tables in SQLite. "syncin" takes a contact with email_count and email_N and
// writes its email rows; its update with update_emails=true replaces them. "contacts", "emails"
// and "client" answer queries, updates and deletes.
package com.bn.nook.social;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.bn.nook.db.ContactsProviderUtil;
import com.bn.nook.db.ContactsProviderUtil.ContactsColumns;
import com.bn.nook.db.ContactsProviderUtil.EmailsColumns;

import java.util.ArrayList;
import java.util.List;

public class SocialContactsProvider extends ContentProvider {
    private static final int SYNC_IN = 0;
    private static final int CONTACTS = 1;
    private static final int EMAILS = 2;

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sMatcher.addURI(ContactsProviderUtil.AUTHORITY, "syncin", SYNC_IN);
        sMatcher.addURI(ContactsProviderUtil.AUTHORITY, ContactsProviderUtil.TABLE_CONTACTS, CONTACTS);
        sMatcher.addURI(ContactsProviderUtil.AUTHORITY, "client", CONTACTS);
        sMatcher.addURI(ContactsProviderUtil.AUTHORITY, ContactsProviderUtil.TABLE_EMAILS, EMAILS);
    }

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, luid TEXT, first_name TEXT,"
                + " last_name TEXT, photo TEXT, display_name TEXT, default_email_id INTEGER,"
                + " social_flag INTEGER DEFAULT 0, bn_account_id INTEGER, facebook_id TEXT, friend_email TEXT,"
                + " friend_status INTEGER DEFAULT 0, view_state INTEGER DEFAULT 0, is_new_nook_friend INTEGER DEFAULT 0,"
                + " sync_error_code TEXT)");
        mDb.execSQL("CREATE TABLE emails (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, email TEXT)");
        return true;
    }

    private static int match(Uri uri) {
        int match = sMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static String table(int match) {
        return match == EMAILS ? ContactsProviderUtil.TABLE_EMAILS : ContactsProviderUtil.TABLE_CONTACTS;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query(table(match(uri)), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Takes email_count and email_N out of the values, in order. */
    private static List<String> takeEmails(ContentValues values) {
        List<String> emails = new ArrayList<>();
        Integer count = values.getAsInteger(ContactsProviderUtil.EMAIL_COUNT);
        values.remove(ContactsProviderUtil.EMAIL_COUNT);
        for (int i = 0; count != null && i < count; i++) {
            emails.add(values.getAsString(ContactsProviderUtil.EMAIL_INDEX_ + i));
            values.remove(ContactsProviderUtil.EMAIL_INDEX_ + i);
        }
        return emails;
    }

    private void insertEmails(long contactId, List<String> emails) {
        for (String email : emails) {
            ContentValues row = new ContentValues();
            row.put(EmailsColumns.EMAIL_CONTACT_ID, contactId);
            row.put(EmailsColumns.EMAIL, email);
            mDb.insert(ContactsProviderUtil.TABLE_EMAILS, null, row);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        values = new ContentValues(values);
        List<String> emails = takeEmails(values);
        long id = mDb.insert(table(match), null, values);
        if (id < 0) {
            return null;
        }
        insertEmails(id, emails);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        values = new ContentValues(values);
        List<String> emails = takeEmails(values);
        if (match == SYNC_IN && "true".equals(uri.getQueryParameter(ContactsProviderUtil.UPDATE_EMAILS))) {
            try (Cursor c = mDb.query(ContactsProviderUtil.TABLE_CONTACTS, new String[] { ContactsColumns._ID },
                    selection, selectionArgs, null, null, null)) {
                while (c.moveToNext()) {
                    mDb.delete(ContactsProviderUtil.TABLE_EMAILS, EmailsColumns.EMAIL_CONTACT_ID + "=?",
                            new String[] { c.getString(0) });
                    insertEmails(c.getLong(0), emails);
                }
            }
        }
        return mDb.update(table(match), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(table(match(uri)), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
