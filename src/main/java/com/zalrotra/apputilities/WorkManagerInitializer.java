/*
 * A content provider whose only work is initializing WorkManager in onCreate, with logging at
 * INFO. Android creates declared providers before Application.onCreate, so this runs early in
 * process start. It serves no data: delete and update report zero rows, and getType, insert and
 * query return null.
 */
package com.zalrotra.apputilities;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.WorkManager;

public class WorkManagerInitializer extends ContentProvider {

    @Override
    public boolean onCreate() {
        Configuration.Builder builder = new Configuration.Builder();
        builder.setMinimumLoggingLevel(Log.INFO);
        Configuration configuration = builder.build();
        WorkManager.initialize(getContext(), configuration);
        // Returning true reports the provider as successfully loaded.
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
