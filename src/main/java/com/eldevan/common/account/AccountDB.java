/*
 * Content provider over a SQLite file that holds the account table, whose columns come from
 * AccountColumnDef. Every query, insert, delete and update acts on that one table whatever the URI
 * says, so getAccountUri only serves to reach this provider through a ContentResolver. The table
 * holds the logged-in account, and AccountController keeps it to one row by clearing it before
 * each insert.
 */
package com.eldevan.common.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/** Holds the logged-in account (one row) in SQLite. */
public class AccountDB extends ContentProvider {
    public static final String AUTHORITY = "com.eldevan.common.account";
    private SQLiteOpenHelper mHelper;

    /**
     * The context is not used, and the URI is the same on every call.
     */
    public static Uri getAccountUri(Context context) {
        return Uri.parse("content://" + AUTHORITY + "/" + AccountColumnDef.TABLE);
    }

    /** Sets one column of the stored account. */
    public static void updateDataByC(Context context, String value, String column) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // A null selection updates every row, which is the single account row.
        context.getContentResolver().update(getAccountUri(context), values, null, null);
    }

    @Override
    public boolean onCreate() {
        // The helper opens the file lazily, so the table is created on the first database access
        // rather than here.
        mHelper = new SQLiteOpenHelper(getContext(), "account.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + AccountColumnDef.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + AccountColumnDef.C_ACCOUNT_USERJID + " TEXT, " + AccountColumnDef.C_ACCOUNT_PWD + " TEXT, "
                        + AccountColumnDef.C_ACCOUNT_SESSIONID + " TEXT, " + AccountColumnDef.C_ACCOUNT_NICKNAME + " TEXT, "
                        + AccountColumnDef.C_ACCOUNT_ICON + " INTEGER, " + AccountColumnDef.C_ACCOUNT_GENDER + " INTEGER, "
                        + AccountColumnDef.C_ACCOUNT_SIGNATURE + " TEXT, " + AccountColumnDef.C_ACCOUNT_BIRTHDAY + " TEXT, "
                        + AccountColumnDef.C_ACCOUNT_MOBILE + " TEXT, " + AccountColumnDef.C_ACCOUNT_DOU_AMOUNT + " INTEGER, "
                        + AccountColumnDef.C_ACCOUNT_MEMBERSHIPLEV + " INTEGER, "
                        + AccountColumnDef.C_ACCOUNT_EXPENDAMOUNT + " INTEGER, " + AccountColumnDef.C_ACCOUNT_IMEI + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mHelper.getReadableDatabase().query(AccountColumnDef.TABLE, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // A fixed single-item type for any URI, matching the one-row content.
        return "vnd.android.cursor.item/vnd.eldevan.account";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(AccountColumnDef.TABLE, null, values);
        // Appends the new row id; SQLite's insert gives -1 on failure, and that value is appended
        // too.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row, as loginServer and logout do.
        return mHelper.getWritableDatabase().delete(AccountColumnDef.TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(AccountColumnDef.TABLE, values, selection, selectionArgs);
    }
}
