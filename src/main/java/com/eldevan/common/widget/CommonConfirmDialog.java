/*
 * Shows a two-button confirmation dialog with no window title. Setters fill the title, message and
 * confirm label, and display() shows it at 85% of the display width. The click handlers read the
 * listener fields at click time, so listeners may be set before or after display().
 */
package com.eldevan.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eldevan.common.R;

/** Title, message, cancel and confirm buttons. Both buttons close it before calling their listener. */
public class CommonConfirmDialog extends Dialog {
	private TextView mTitle;
	private TextView mContent;
	private Button mConfirm;
	private OnConfirmListener mConfirmListener;
	private OnCancelListener mCancelListener;

	public CommonConfirmDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_confirm_dialog);
		mTitle = (TextView) findViewById(R.id.common_confirm_title);
		mContent = (TextView) findViewById(R.id.common_confirm_content);
		mConfirm = (Button) findViewById(R.id.common_confirm_ok);
		mConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closed first, then the listener runs. With no listener, the click just closes
				// the dialog.
				dismiss();
				if (mConfirmListener != null) {
					mConfirmListener.onConfirm();
				}
			}
		});
		findViewById(R.id.common_confirm_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mCancelListener != null) {
					mCancelListener.onCancel();
				}
			}
		});
	}

	public void setTitleTip(String title) {
		mTitle.setText(title);
	}

	public void setTitleTip(int resId) {
		mTitle.setText(resId);
	}

	public void setContent(String content) {
		mContent.setText(content);
	}

	public void setContent(int resId) {
		mContent.setText(resId);
	}

	/** Text of the confirm button. */
	public void setBtnStr(String text) {
		mConfirm.setText(text);
	}

	public void setBtnStr(int resId) {
		mConfirm.setText(resId);
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		mConfirmListener = listener;
	}

	/**
	 * This overload takes the nested interface, not DialogInterface.OnCancelListener. It runs only
	 * from the cancel button, not on the back key or a touch outside.
	 */
	public void setOnCancelListener(OnCancelListener listener) {
		mCancelListener = listener;
	}

	public void display() {
		show();
		// Sized after show(). On a 720 px wide display the window is 612 px wide, with its height
		// following the content.
		getWindow().setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85),
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public interface OnConfirmListener {
		void onConfirm();
	}

	public interface OnCancelListener {
		void onCancel();
	}
}
