/*
 * Builds a title bar by inflating common_happy_topbar into itself, then keeps its left caption,
 * search, add and confirm views so the setters can change their text and visibility later. Clicks
 * on the left area and on the confirm button go to listeners held in fields. The click handlers
 * read those fields only when tapped, so a listener may be set or replaced after construction, and
 * with none set a click does nothing. A background given in XML is kept; only a bar without one
 * falls back to common_bar_bg.
 */
package com.eldevan.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.common.R;
import com.eldevan.common.ui.HeightManager;

/** Title bar: back image and caption on the left; search, add or a confirm button on the right. */
public class HappyTopBarView extends RelativeLayout {
	private TextView mLeftText;
	private View mSearch;
	private View mAdd;
	private TextView mConfirm;
	private OnLeftImageClickListener mLeftListener;
	private OnRightConfirmBtnClickListener mConfirmListener;

	public HappyTopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching with true makes this RelativeLayout the parent of the inflated views, so the
		// findViewById calls below search its own children.
		LayoutInflater.from(context).inflate(R.layout.common_happy_topbar, this, true);
		if (getBackground() == null) {
			setBackgroundResource(R.color.common_bar_bg);
		}
		// The float top bar height for Children mode is cast to whole pixels, which drops any
		// fraction.
		setMinimumHeight((int) HeightManager.getInstance(context).getLeleTopbarHeight(HeightManager.LELE_MODE.Children));
		mLeftText = (TextView) findViewById(R.id.common_happy_left_text);
		mSearch = findViewById(R.id.common_happy_search);
		mAdd = findViewById(R.id.common_happy_add);
		mConfirm = (TextView) findViewById(R.id.common_happy_confirm);
		findViewById(R.id.common_happy_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLeftListener != null) {
					mLeftListener.onLeftImageClickListener();
				}
			}
		});
		mConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mConfirmListener != null) {
					mConfirmListener.onRightConfirmBtnClickListener();
				}
			}
		});
	}

	public void setLeftText(int resId) {
		mLeftText.setText(resId);
	}

	public void setRightSearchRelaVisible(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden item also gives up its space in the bar.
		mSearch.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setRightAddRelaVisible(boolean visible) {
		mAdd.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setRightConfirmBtnVisible(boolean visible) {
		mConfirm.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setRightConfirmText(int resId) {
		mConfirm.setText(resId);
	}

	public void setOnLeftImageClickListener(OnLeftImageClickListener listener) {
		mLeftListener = listener;
	}

	public void setOnRightConfirmBtnClickListener(OnRightConfirmBtnClickListener listener) {
		mConfirmListener = listener;
	}

	public interface OnLeftImageClickListener {
		void onLeftImageClickListener();
	}

	public interface OnRightConfirmBtnClickListener {
		void onRightConfirmBtnClickListener();
	}
}
