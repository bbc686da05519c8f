/*
 * Builds a modal waiting dialog in code: a row holding a spinner and a text, inside a dialog with
 * no title that the user can't dismiss. showDialog and hiddenDialog open and close it, and both
 * check isShowing first, so repeated calls do nothing.
 */
package com.eldevan.account;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Waiting dialog: a spinner and a text, not cancelable by the user. */
public class LoginDialog {
    private final Dialog mDialog;

    public LoginDialog(Context context, int fontSize, String text) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 16dp to pixels for this screen, e.g. 32px at density 2, and uses it for all the
        // padding.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setPadding(pad, 0, 0, 0);
        textView.setText(text);
        // fontSize is in pixels; zero or a negative value keeps the TextView's default size.
        if (fontSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
        layout.addView(textView);
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        mDialog.setContentView(layout);
        // The back key and outside taps don't close it, so hiddenDialog must be called.
        mDialog.setCancelable(false);
    }

    public void showDialog() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void hiddenDialog() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
