/*
 * Shows the user's membership summary: total recharge amount plus a background colour and icon
 * chosen by membership level. The account is reloaded and the views refreshed in every onResume,
 * so returning from another screen shows current values. Tapping the upgrade area opens
 * MemberUpgrade and closes this screen. Tapping the total recharge row opens MemberRecharge.
 */
package com.eldevan.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevan.common.account.AccountController;
import com.eldevan.common.account.AccountModel;
import com.eldevan.common.ui.BaseActivity;
import com.eldevan.common.widget.TopBarView;

/**
 * @所要实现的功能: 会员详情页面
 */
public class MemberDetails extends BaseActivity implements View.OnClickListener {
	private TopBarView mTitleLayoutView;
	
	/**
	 * Runtime view ids that onClick switches on.
	 */
	private static final int TOTAL_RECHANGE = 0;
	private static final int MEMBER_UPGRADE_FRAM = 1;
	private static final String TAG = "MemberDetails";
	
	private LinearLayout member_details_bg, total_rechange;
	private FrameLayout member_upgrade_fram;

	private ImageView member_icon;
	
	private TextView total_rechange_money;
	private int memberShipLev;
	
	private AccountModel accountModel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ruyi_member_detalis);
		
		initTitle();		
		initView();
	}
	private void initView() {
		member_upgrade_fram = (FrameLayout) findViewById(R.id.member_upgrade_fram);
		// Replaces the layout id so onClick matches MEMBER_UPGRADE_FRAM.
		member_upgrade_fram.setId(MEMBER_UPGRADE_FRAM);
		member_upgrade_fram.setOnClickListener(this);
		total_rechange = (LinearLayout) findViewById(R.id.total_rechange);
		total_rechange.setId(TOTAL_RECHANGE);
		total_rechange.setOnClickListener(this);
		total_rechange_money = (TextView) total_rechange.findViewById(R.id.total_rechange_money);
		member_details_bg = (LinearLayout) findViewById(R.id.member_details_bg);
		member_icon = (ImageView) member_details_bg.findViewById(R.id.member_icon);

		
	}
	/**
	 * Needs initView's views and an accountModel, which onResume loads just before calling; levels
	 * 0 to 3 set colour and icon, and any other level leaves them unchanged.
	 */
	private void changeMemberState() {
		// expendamount is shown as is, in the unit format string.
		total_rechange_money.setText(getString(R.string.consume_unit, "" + accountModel.expendamount));
		
		memberShipLev = accountModel.memberShipLev;
		switch (memberShipLev) {
			case 0://普通会员
				member_details_bg.setBackgroundResource(R.color.common_member);
				member_icon.setBackgroundResource(R.drawable.member_common);
				break;
			case 1://白金会员
				member_details_bg.setBackgroundResource(R.color.platinum_member);
				member_icon.setBackgroundResource(R.drawable.member_platinum);
				break;
			case 2: //黄金会员
				member_details_bg.setBackgroundResource(R.color.gold_member);
				member_icon.setBackgroundResource(R.drawable.member_gold);
				break;
			case 3://钻石会员
				member_details_bg.setBackgroundResource(R.color.diamond_member);
				member_icon.setBackgroundResource(R.drawable.member_diamond);
				break;
			default:
				break;
		}
		
	}

	private void initTitle() {
		mTitleLayoutView = (TopBarView) findViewById(R.id.member_details_title);
		mTitleLayoutView.setOptionLayoutVisible(false);
		mTitleLayoutView.setTitle(R.string.ruyi_member);
		mTitleLayoutView.setTitleSize();
		
		mTitleLayoutView.setOnCancelListener(new TopBarView.OnCancelClickListener() {
					@Override
					public void onCancelClickListener() {
						finish();
					}
				});
		mTitleLayoutView.updateBackgroundResource(R.drawable.cover_pressed);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case MEMBER_UPGRADE_FRAM:
			Intent intent_upgrade = new Intent(this, MemberUpgrade.class);
			startActivity(intent_upgrade);
			// This screen is finished, so backing out of the upgrade screen does not return here.
			finish();
			break;
		case TOTAL_RECHANGE:
			Intent intent_recharge = new Intent(this, MemberRecharge.class);
			// An empty bundle is attached; MemberRecharge gets no extras.
			Bundle bundle = new Bundle();
			intent_recharge.putExtras(bundle);
			startActivity(intent_recharge);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loaded here, not in onCreate, so changes made on other screens appear on return.
		accountModel = AccountController.getInstance(this).getAccountInfo(this, true);
		changeMemberState();
		
	}

}
