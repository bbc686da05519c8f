/*
 * Builds a title bar by inflating common_topbar into itself and keeping its back, title and option
 * text views. Clicks on back and option go to listeners that are read only when tapped, so a
 * listener may be set later, and a click with none set does nothing. A background from XML is
 * kept, otherwise common_bar_bg applies, and the minimum height is HeightManager's button height.
 * Text sizes stay as the layout sets them until setTitleSize is called.
 */
package com.eldevan.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.common.R;
import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;

/** Title bar: back ("cancel") on the left, the title in the middle, an option button on the right. */
public class TopBarView extends RelativeLayout {
	private TextView mBack;
	private TextView mTitle;
	private TextView mOption;
	private OnCancelClickListener mCancelListener;
	private OnOptionClickListener mOptionListener;

	public TopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_topbar, this, true);
		if (getBackground() == null) {
			setBackgroundResource(R.color.common_bar_bg);
		}
		setMinimumHeight(HeightManager.getInstance(context).getButtonHeight());
		mBack = (TextView) findViewById(R.id.common_topbar_back);
		mTitle = (TextView) findViewById(R.id.common_topbar_title);
		mOption = (TextView) findViewById(R.id.common_topbar_option);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCancelListener != null) {
					mCancelListener.onCancelClickListener();
				}
			}
		});
		mOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOptionListener != null) {
					mOptionListener.onOptionClickListener();
				}
			}
		});
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	/** Applies the dialog-title text size of FontManagerImpl to the title and buttons. */
	public void setTitleSize() {
		FontManagerImpl fm = FontManagerImpl.getInstance(getContext());
		// COMPLEX_UNIT_PX applies the values as raw pixels, so the user's font scale is not
		// applied to them a second time.
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fm.getDialogTitleSize());
		// The back and option buttons take the general button size, not the dialog-title size used
		// for the title.
		mBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, fm.getButtonGeneralSize());
		mOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, fm.getButtonGeneralSize());
	}

	public void setOptionLayoutVisible(boolean visible) {
		mOption.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * This replaces the background unconditionally, including one from XML or the common_bar_bg
	 * default.
	 */
	public void updateBackgroundResource(int resId) {
		setBackgroundResource(resId);
	}

	public void setOnCancelListener(OnCancelClickListener listener) {
		mCancelListener = listener;
	}

	public void setOnOptionListener(OnOptionClickListener listener) {
		mOptionListener = listener;
	}

	public interface OnCancelClickListener {
		void onCancelClickListener();
	}

	public interface OnOptionClickListener {
		void onOptionClickListener();
	}
}
