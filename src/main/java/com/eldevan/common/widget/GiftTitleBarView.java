/*
 * Builds the news title bar by inflating its layout into this vertical LinearLayout and looking up
 * each part once. The bar's height is set from HeightManager in Parent mode. The middle slot shows
 * either text or an image, never both. Clicks on the back area and the operation image go to one
 * OnTitleListener, read at click time, so a null listener makes them do nothing.
 */
package com.eldevan.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevan.common.R;
import com.eldevan.common.ui.HeightManager;

/** News title bar: back image, a middle text or image, an operation image, and a bottom divider. */
public class GiftTitleBarView extends LinearLayout {
	private View mBar;
	private View mBackLayout;
	private ImageView mBack;
	private TextView mMidText;
	private ImageView mMidImg;
	private ImageView mOperation;
	private View mDivider;
	private OnTitleListener mListener;

	public GiftTitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.common_gift_titlebar, this, true);
		mBar = findViewById(R.id.common_gift_bar);
		// Changed in place while the view is being built, before any layout pass. Parent mode
		// gives 110 design px, which is 165 px on a 1080 px wide display.
		mBar.getLayoutParams().height = (int) HeightManager.getInstance(context)
				.getLeleTopbarHeight(HeightManager.LELE_MODE.Parent);
		mBackLayout = findViewById(R.id.common_gift_back_layout);
		mBack = (ImageView) findViewById(R.id.common_gift_back);
		mMidText = (TextView) findViewById(R.id.common_gift_mid_text);
		mMidImg = (ImageView) findViewById(R.id.common_gift_mid_img);
		mOperation = (ImageView) findViewById(R.id.common_gift_operation);
		mDivider = findViewById(R.id.common_gift_divider);
		// The listener is on the back layout, so its whole area responds, not just the image.
		mBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onTitleBackClickListener();
				}
			}
		});
		mOperation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onTitleOperationClickListener();
				}
			}
		});
	}

	public void setTitleMidText(String text) {
		// Hides the image, so a later text call undoes setTitleMidImg.
		mMidText.setText(text);
		mMidText.setVisibility(View.VISIBLE);
		mMidImg.setVisibility(View.GONE);
	}

	public void setTitleMidText(int resId) {
		setTitleMidText(getResources().getString(resId));
	}

	public void setTitleMidTextColor(int color) {
		mMidText.setTextColor(color);
	}

	/** Shows the image (width x height px) in the middle instead of the text. */
	public void setTitleMidImg(int resId, int width, int height) {
		ViewGroup.LayoutParams params = mMidImg.getLayoutParams();
		// Width and height are px values or LayoutParams constants. setLayoutParams is called
		// again after editing in place so the new size is laid out.
		params.width = width;
		params.height = height;
		mMidImg.setLayoutParams(params);
		mMidImg.setImageResource(resId);
		mMidImg.setVisibility(View.VISIBLE);
		mMidText.setVisibility(View.GONE);
	}

	public void setTitleOperationShow(boolean show) {
		// INVISIBLE rather than GONE keeps the image's space in the layout when it is hidden.
		mOperation.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	public void setTitleOperaImageRes(int resId) {
		mOperation.setImageResource(resId);
	}

	public void setTitleBackImageRes(int resId) {
		mBack.setImageResource(resId);
	}

	public void setTitleBackLayoutVisibility(int visibility) {
		mBackLayout.setVisibility(visibility);
	}

	/** Background of the bar (drawable or colour resource, 0 for none) and whether the divider shows. */
	public void setTitleBackground(int resId, boolean showDivider) {
		mBar.setBackgroundResource(resId);
		mDivider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
	}

	/** Colour of the bottom divider. */
	public void setTitleBottomDivider(int color) {
		// setBackgroundColor replaces any background drawable the divider had from the layout.
		mDivider.setBackgroundColor(color);
	}

	public void setOnTitleListener(OnTitleListener listener) {
		mListener = listener;
	}

	public interface OnTitleListener {
		void onTitleOperationClickListener();

		void onTitleBackClickListener();
	}
}
