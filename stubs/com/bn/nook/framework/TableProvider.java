// Stand-in for another application's content provider of one table: rows kept in SQLite, every
// column text, queried, inserted, updated and deleted as the caller's selection says.
package com.bn.nook.framework;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class TableProvider extends ContentProvider {
    private static final String TABLE = "items";

    private SQLiteDatabase mDb;

    /** The columns the callers read; _id is the key. */
    protected abstract String[] columns();

    @Override
    public boolean onCreate() {
        Set<String> columns = new LinkedHashSet<>(Arrays.asList(columns()));
        columns.remove("_id");
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (_id TEXT PRIMARY KEY");
        for (String column : columns) {
            sql.append(", ").append(column).append(" TEXT");
        }
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL(sql.append(')').toString());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long row = mDb.insertOrThrow(TABLE, null, values);
        return ContentUris.withAppendedId(uri, row);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
