package com.eldevan.common;

import android.content.Context;

/** The launcher's young (children) or parent mode, kept in preferences. */
public class StorageUtils {
	public static final int MODE_PARENT = 0;
	public static final int MODE_YOUNG = 1;
	public static final String PREFERENCE = "ruyiui_preference";
	public static final String KEY_DEFAULT_MODE = "default_mode";

	public static int getDefaultMode(Context context) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getInt(KEY_DEFAULT_MODE, MODE_PARENT);
	}
}
