/*
 * Thin wrapper over the shared preferences file named by BaseActivity.CONFIG. getInstance builds a
 * new wrapper on each call, but all of them read and write that same file.
 */
package com.eldevan.newscenterlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldevan.newscenterlib.BaseActivity;

/** The news settings, in the preferences file BaseActivity.CONFIG (the platform keeps it cached). */
public class PreferenceUtils {
    private final SharedPreferences mPref;

    private PreferenceUtils(Context context) {
        mPref = context.getSharedPreferences(BaseActivity.CONFIG, Context.MODE_PRIVATE);
    }

    public static PreferenceUtils getInstance(Context context) {
        return new PreferenceUtils(context);
    }

    public int getInt(String key, int defValue) {
        return mPref.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // commit writes synchronously, so the value is stored before putInt returns, but it blocks
        // the calling thread for the disk write.
        mPref.edit().putInt(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return mPref.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mPref.edit().putString(key, value).commit();
    }
}
