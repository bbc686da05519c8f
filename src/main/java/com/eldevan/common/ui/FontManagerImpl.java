/*
 * Gives text sizes by multiplying design px by the display width over 720 and rounding. The factor
 * is taken once, when the singleton is first built.
 */
package com.eldevan.common.ui;

import android.content.Context;

/** Text sizes in px, scaled from a 720 px wide design to the display width. */
public class FontManagerImpl {
	/** Text levels 1 (smallest) to 7; each level adds 4 design px. */
	public static final int TEXT_LEVEL_5 = 5;

	private static FontManagerImpl sInstance;
	private float mScale;

	private FontManagerImpl(Context context) {
		// On a 1080 px wide display the scale is 1.5, so getGeneralSize gives 54.
		mScale = context.getResources().getDisplayMetrics().widthPixels / 720f;
	}

	public static synchronized FontManagerImpl getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FontManagerImpl(context.getApplicationContext());
		}
		return sInstance;
	}

	private int px(int designPx) {
		return Math.round(designPx * mScale);
	}

	public int getGeneralSize() {
		return px(36);
	}

	public int getGeneralSize(int level) {
		// Level 5 gives 36 design px, the same as getGeneralSize(). getGeneralSizeNewsCenter is 2
		// design px smaller at every level.
		return px(16 + 4 * level);
	}

	public int getGeneralSizeNewsCenter(int level) {
		return px(14 + 4 * level);
	}

	public int getGeneralHintSize() {
		return px(28);
	}

	public int getButtonGeneralSize() {
		return px(36);
	}

	public int getListGeneralSize() {
		return px(36);
	}

	public int getListHintSize() {
		return px(28);
	}

	public int getDialogTitleSize() {
		return px(40);
	}

	public int getDialogGeneralSize() {
		return px(34);
	}

	public int getLeleTitleSize(HeightManager.LELE_MODE mode) {
		// Each Lele size takes the first value for Children and the second for any other mode,
		// including null.
		return px(mode == HeightManager.LELE_MODE.Children ? 40 : 36);
	}

	public int getLeleListTitleSize(HeightManager.LELE_MODE mode) {
		return px(mode == HeightManager.LELE_MODE.Children ? 30 : 34);
	}

	public int getLeleButtonSize(HeightManager.LELE_MODE mode) {
		return px(mode == HeightManager.LELE_MODE.Children ? 36 : 40);
	}

	public int getLeleListHintSize(HeightManager.LELE_MODE mode) {
		return px(mode == HeightManager.LELE_MODE.Children ? 26 : 30);
	}
}
