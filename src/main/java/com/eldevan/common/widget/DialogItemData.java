package com.eldevan.common.widget;

/** One CommonMenuDialog row: its text and background resources. */
public class DialogItemData {
	public int textResId;
	public int backgroundResId;

	public DialogItemData(int textResId, int backgroundResId) {
		this.textResId = textResId;
		this.backgroundResId = backgroundResId;
	}
}
