package com.eldevan.common.widget;

import android.content.Context;

import com.eldevan.common.ui.HeightManager;

/** Heights of the bottom option bar and of menu option rows, in px. */
public class ViewManager {
	public static int sMenuOptionActionH;

	public static int getOptionLayoutHeight(Context context) {
		return HeightManager.getInstance(context).getButtonHeight();
	}

	public static int getMenuOptionActionHeight(Context context) {
		return HeightManager.getInstance(context).getListItemHeight(false);
	}
}
