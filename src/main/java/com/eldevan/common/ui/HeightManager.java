/*
 * Gives view sizes and RelativeLayout parameters by multiplying design px by the display width
 * over 720 and rounding. The factor is fixed when the singleton is first built from the
 * application context.
 */
package com.eldevan.common.ui;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * View sizes in px, scaled from a 720 px wide design to the display width.
 * The LayoutParams it gives are RelativeLayout ones: their views sit in RelativeLayouts.
 */
public class HeightManager {
	public enum LELE_MODE {
		Children, Parent
	}

	private static HeightManager sInstance;
	private float mScale;

	private HeightManager(Context context) {
		mScale = context.getResources().getDisplayMetrics().widthPixels / 720f;
	}

	public static synchronized HeightManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new HeightManager(context.getApplicationContext());
		}
		return sInstance;
	}

	private int px(int designPx) {
		return Math.round(designPx * mScale);
	}

	public float getLeleTopbarHeight(LELE_MODE mode) {
		// Rounded to whole px before widening to float. On a 1080 px display, Parent mode gives
		// 165.
		return px(mode == LELE_MODE.Children ? 96 : 110);
	}

	public float getLeleMsgListHeight(LELE_MODE mode) {
		return px(mode == LELE_MODE.Children ? 100 : 120);
	}

	/**
	 * Every Lele mode switch takes the first value for Children and the second for any other mode.
	 */
	public int getLeleIconHeight(LELE_MODE mode) {
		return px(mode == LELE_MODE.Children ? 70 : 84);
	}

	/** Height of a list row; large rows for the main lists. */
	public int getListItemHeight(boolean large) {
		return px(large ? 110 : 90);
	}

	public int getButtonHeight() {
		return px(96);
	}

	public RelativeLayout.LayoutParams getButtonHeightRParams() {
		// Fills the parent's width, with the scaled 96 design px button height.
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getButtonHeight());
	}

	public RelativeLayout.LayoutParams getButtonIconParams() {
		// A 48 design px square, centred vertically in its RelativeLayout parent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(px(48), px(48));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		return params;
	}

	public RelativeLayout.LayoutParams getArrowParams() {
		// A 24 by 40 design px arrow against the parent's right edge, 24 design px in from it,
		// centred vertically.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(px(24), px(40));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = px(24);
		return params;
	}

	public int getLeleViewHeight20() {
		return px(20);
	}

	public int getLeleViewHeight60() {
		return px(60);
	}

	public int getLeleViewHeight144() {
		return px(144);
	}

	public int getLeleViewHeight420() {
		return px(420);
	}

	public int getLeleViewWidth30() {
		return px(30);
	}

	public int getLeleViewWidth40() {
		return px(40);
	}

	public int getLeleViewWidth260() {
		return px(260);
	}
}
