/*
 * Shows a recharge receipt built from the "money" and "time" extras that Pay puts on its intent,
 * under a title bar whose cancel action closes the screen.
 */
package com.eldevan.account;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.eldevan.common.ui.BaseActivity;
import com.eldevan.common.widget.TopBarView;

public class PayResultActivity extends BaseActivity{

	private static final String TAG = "AccountPayresult";
	
	private TopBarView mTitleLayoutView;
	private TextView mRuyiDouText;
	private TextView mPlayText;
	private TextView mPlayNumberText;
	private TextView mPlayTimeText;
	private TextView mPlayState;
	private TextView mValueText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rechargeinfo_main);
		
		initTitleLayout();
		getView();
		setData();
	}

	private void getView() {
		mValueText = (TextView) findViewById(R.id.info_value);
		mRuyiDouText = (TextView) findViewById(R.id.info_ruyidou);
		mPlayText = (TextView) findViewById(R.id.info_playtext);
		mPlayNumberText = (TextView) findViewById(R.id.info_numbertext);
		mPlayTimeText = (TextView) findViewById(R.id.info_timetext);
		mPlayState = (TextView) findViewById(R.id.info_state);
	}
	
	private void setData() {
		Intent intent = getIntent();
		// The formatted time Pay took when the recharge thread ran; null if the extra is absent.
		String time = intent.getStringExtra("time");
		// money is in dou, so 1000 shows as 10 currency units and as 1000 dou; a missing extra
		// gives 0 for both.
		int productPrice = intent.getIntExtra("money",0);
		
		mValueText.setText(getString(R.string.consume_unit, String.valueOf(productPrice / 100)));
		// The payment method label and the order number are fixed text, not read from the intent.
		mPlayText.setText(R.string.alipay);
		mRuyiDouText.setText(getString(R.string.play_exchange,productPrice));
		mPlayNumberText.setText("20140826761426");
		mPlayTimeText.setText(time);
		
	}
	
	/**
	 * Unlike Pay, this code does not change the title bar's visibility, so it shows only as the
	 * layout defines it.
	 */
	private void initTitleLayout() {
		mTitleLayoutView = (TopBarView) findViewById(R.id.rechage_info_titleView);
		mTitleLayoutView.setOptionLayoutVisible(false);
		mTitleLayoutView.setTitle(R.string.account_info);
		mTitleLayoutView.setTitleSize();
		mTitleLayoutView.setOnCancelListener(new TopBarView.OnCancelClickListener() {
			@Override
			public void onCancelClickListener() {
				finish();
			}
			});
	}
}
