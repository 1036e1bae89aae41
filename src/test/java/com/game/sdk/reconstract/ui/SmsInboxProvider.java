/*
 * Keeps each inserted message in a list and serves them all back through query, the latest insert
 * as the first row; insert calls notifyChange on the URI, and the cursor from query is registered
 * on that URI, so an observer of it learns of each new message.
 */
package com.game.sdk.reconstract.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the phone's SMS inbox in tests: messages come back newest first, and each new one is announced.
 */
public class SmsInboxProvider extends ContentProvider {
    private final List<ContentValues> messages = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The columns come from projection, yet each row carries exactly two values, body then
        // date, so the projection must name two columns in that order; MatrixCursor.addRow throws
        // IllegalArgumentException otherwise.
        MatrixCursor cursor = new MatrixCursor(projection);
        // Walking from the end puts the newest message first; selection, selectionArgs and
        // sortOrder play no part in the result.
        for (int i = messages.size() - 1; i >= 0; i--) {
            cursor.addRow(new Object[]{messages.get(i).get("body"), messages.get(i).get("date")});
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        messages.add(values);
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
