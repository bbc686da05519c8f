/*
 * Shows a short toast; the resource overload turns the id into text through the context first.
 */
package com.eldevan.common.widget;

import android.content.Context;
import android.widget.Toast;

public class RuyiToast {
	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int resId) {
		show(context, context.getString(resId));
	}
}
