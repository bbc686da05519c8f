/*
 * Shows the details of a finished purchase, taken from a ConsumeModel passed under the
 * "ConsumeInfo" extra. onCreate sets the layout, binds the top bar, binds the text views and then
 * fills them. That order matters: setData writes into mTitleLayoutView and the text fields, so
 * calling it earlier would hit null views. The top bar's cancel action closes the screen.
 */
package com.eldevan.account;

import android.os.Bundle;
import android.widget.TextView;

import com.eldevan.common.account.ConsumeModel;
import com.eldevan.common.ui.BaseActivity;
import com.eldevan.common.widget.TopBarView;

public class BuyResultActivity extends BaseActivity {

	private TextView mValueText;
	private TextView mRuyiDouText;
	private TextView mPlayText;
	private TextView mPlayNumberText;
	private TextView mPlayTimeText;
	private TextView mPlayState;
	private TopBarView mTitleLayoutView;
	private TextView mPlaySuccess;
	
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
		mPlaySuccess=(TextView) findViewById(R.id.info_buycuccess);
	}

	private void setData() {
		// Callers must put a ConsumeModel under "ConsumeInfo". Without it, mConsume is null and
		// the first field read on the next line throws.
		ConsumeModel mConsume = (ConsumeModel) getIntent().getSerializableExtra(
				"ConsumeInfo");
		// Appending a space makes a String whatever type productPrice has, so setText always takes
		// the text overload and never reads the value as a resource id.
		mValueText.setText(mConsume.productPrice + " ");
		mPlayText.setText(R.string.ruyipay);
		mRuyiDouText.setText(R.string.ruyidou);
		// The title fills the detalils format string with another string resource, whose id
		// AccountCommon.getInfo picks from the product type and id.
		mTitleLayoutView.setTitle(getString(R.string.detalils,
				getString(AccountCommon.getInfo(
								mConsume.product_type,
								mConsume.product_id))));
		mPlayTimeText.setText(mConsume.time);
		mPlaySuccess.setText(R.string.buy_success);
		mPlayState.setText(R.string.gou_mai);
	}

	private void initTitleLayout() {
		mTitleLayoutView = (TopBarView) findViewById(R.id.rechage_info_titleView);
		// The top bar's option area is hidden, so the bar keeps only the title and the cancel
		// action.
		mTitleLayoutView.setOptionLayoutVisible(false);
		mTitleLayoutView.setTitleSize();
		mTitleLayoutView
				.setOnCancelListener(new TopBarView.OnCancelClickListener() {
					@Override
					public void onCancelClickListener() {
						finish();
					}
				});
	}
}
