package com.eldevan.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.eldevan.common.R;

/** A dimmed cover with a spinner and "please wait"; it swallows touches while shown. */
public class CommonWaittingView extends FrameLayout {
	public CommonWaittingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_waitting_view, this, true);
		setBackgroundResource(R.color.common_waitting_bg);
		setClickable(true);
	}
}
