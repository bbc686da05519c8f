/*
 * A banner TextView configured entirely in code: 8 dp padding on each side, centered white
 * no_network text on a translucent colored background. It starts GONE, so a screen must set it
 * visible.
 */
package com.eldevan.newscenterlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.eldevan.newscenterlib.R;

/**
 * The offline banner. Hidden until a screen shows it.
 */
public class NewsNoNetwork extends TextView {

    public NewsNoNetwork(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER);
        setText(R.string.no_network);
        setTextColor(0xFFFFFFFF);
        setBackgroundColor(0xCCE05A47);
        setVisibility(View.GONE);
    }
}
