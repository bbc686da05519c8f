/*
 * Shows a static screen on earning dou for free; the title bar's back button closes the screen.
 */
package com.eldevan.account;

import android.os.Bundle;

import com.eldevan.common.ui.BaseActivity;
import com.eldevan.common.widget.TopBarView;

/** How to earn Ruyi dou for free: a plain screen with its title bar. */
public class FreeGetDouUI extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_free_get_dou);
		TopBarView titleView = (TopBarView) findViewById(R.id.free_get_dou_titleView);
		// Hides the title bar's option area, leaving only the title and the back button.
		titleView.setOptionLayoutVisible(false);
		titleView.setTitle(R.string.label_free_get_dou);
		titleView.setTitleSize();
		titleView.setOnCancelListener(new TopBarView.OnCancelClickListener() {
			@Override
			public void onCancelClickListener() {
				finish();
			}
		});
	}
}
