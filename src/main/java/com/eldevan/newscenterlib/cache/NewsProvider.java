/*
 * Exposes one SQLite table through a content provider at CHANNEL_CONTENT_URI. The uri is never
 * parsed, so any uri under the authority reaches the same table with the caller's selection. The
 * open helper is made in onCreate, and the database is opened on the first read or write. Each
 * insert, delete and update notifies observers of the uri it was given. Query registers its cursor
 * for that same uri, so cursors on it are told to requery after any change made through it.
 */
package com.eldevan.newscenterlib.cache;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/** The subscribed channels, one row per channel, with the columns ChannelManager uses. */
public class NewsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.eldevan.newscenterlib.news";
    private static final String TABLE = "channel";
    public static final Uri CHANNEL_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // Version is 1 and onUpgrade does nothing, so the CREATE below runs only when news.db does
        // not yet exist on the device.
        mHelper = new SQLiteOpenHelper(getContext(), "news.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Every column is TEXT, priority included; that is why query casts it: as text
                // "10" sorts before "9", while CAST puts 9 first.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT,"
                        + " channelIcon TEXT, newChannelIcon TEXT, attentionCount TEXT, bizAccountId TEXT,"
                        + " channelDesc TEXT, backColor TEXT, isRecommend TEXT, isThirdChannel TEXT, priority TEXT,"
                        + " isvalid TEXT, accountDesc TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Channels come in priority order (a smaller number first), then in the order they were added.
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null,
                sortOrder != null ? sortOrder : "CAST(priority AS INTEGER), _id");
        // Ties the cursor to the caller's uri, so notifyChange on that exact uri reaches it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.eldevan.channel";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row cannot be added, and that -1 is then
        // appended to the returned uri.
        long row = mHelper.getWritableDatabase().insert(TABLE, null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, row);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
