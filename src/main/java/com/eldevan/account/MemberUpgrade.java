/*
 * Shows the membership upgrade screen for the stored account. The next tier is preselected from
 * memberShipLev, and the user can switch among three tier rows, each of which sets money and the
 * two derived labels. The pay row opens Pay with that price. Any activity result, the top bar
 * cancel or a first back press returns to MemberDetails and finishes. In onCreate the rows' ids
 * are replaced with small constants so one onClick switch can route taps, and each choice unchecks
 * the other two toggles.
 */
package com.eldevan.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.eldevan.common.account.AccountController;
import com.eldevan.common.account.AccountModel;
import com.eldevan.common.ui.BaseActivity;
import com.eldevan.common.widget.CommonMenuDialog;
import com.eldevan.common.widget.DialogItemData;
import com.eldevan.common.widget.TopBarView;

import java.util.ArrayList;

public class MemberUpgrade extends BaseActivity implements View.OnClickListener{
	
	private TopBarView mTitleLayoutView;

	/**
	 * These replace the layout ids via setId in onCreate, and onClick switches on them, so the
	 * four values must stay distinct.
	 */
	private static final int PLATINUM_UPGRADE = 0;
	private static final int GOLD_UPGRADE = 1;
	private static final int DIAMOND_UPGRADE = 2;
	private static final int MEMBER_UPGRADE_LINE = 3;

	/**
	 * onActivityResult never checks this code, so it only labels the Pay request.
	 */
	private static final int PAY_BACK = 4;
	
	private  AccountModel mAccountModel;
	private FrameLayout member_upgrade_fram;
	private LinearLayout member_upgrade_line;
	private LinearLayout mUpgradeLy;
	private LinearLayout platinum_upgrade;
	private LinearLayout gold_upgrade;
	private LinearLayout diamond_upgrade;
	private TextView upgrade_recharge_money;
	private TextView recharge_get_dou;
	private TextView already_total_recharge;
	private TextView choice_upgrade_cat;
	private ToggleButton platinum_toggle;
	private ToggleButton gold_toggle;
	private ToggleButton diamond_toggle;
	/**
	 * Price passed to Pay as EXTRA_PRICE. It stays 0 when memberShipLev is not 0, 1 or 2 and no
	 * tier row has been tapped.
	 */
	private int money;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ruyi_member_upgrade);
		// Loaded once; expendamount, memberShipLev and user_jid are all read from this same object
		// later.
		mAccountModel = AccountController.getInstance(this).getAccountInfo(this, true);
			
		// Must run before setUpgradeItem, because level 3 changes mTitleLayoutView's background.
		initTitle();
		mUpgradeLy = (LinearLayout)findViewById(R.id.ruyi_member_upgrade_ly);
				
		choice_upgrade_cat = (TextView)findViewById(R.id.choice_upgrade_cat);
		platinum_upgrade = (LinearLayout)findViewById(R.id.platinum_upgrade);
		platinum_upgrade.setId(PLATINUM_UPGRADE);
		platinum_upgrade.setOnClickListener(this);
		
		gold_upgrade = (LinearLayout)findViewById(R.id.gold_upgrade);
		gold_upgrade.setId(GOLD_UPGRADE);
		gold_upgrade.setOnClickListener(this);
		
		diamond_upgrade = (LinearLayout)findViewById(R.id.diamond_upgrade);
		diamond_upgrade.setId(DIAMOND_UPGRADE);
		diamond_upgrade.setOnClickListener(this);
		
		platinum_toggle = (ToggleButton)findViewById(R.id.platinum_toggle);
		gold_toggle = (ToggleButton)findViewById(R.id.gold_toggle);
		diamond_toggle = (ToggleButton)findViewById(R.id.diamond_toggle);
				
		member_upgrade_fram = (FrameLayout)findViewById(R.id.member_upgrade_fram);
		// Looked up inside member_upgrade_fram, so hiding that frame for level 3 also removes the
		// pay row.
		member_upgrade_line = (LinearLayout)member_upgrade_fram.findViewById(R.id.member_upgrade_line);
		member_upgrade_line.setId(MEMBER_UPGRADE_LINE);
		member_upgrade_line.setOnClickListener(this);
		already_total_recharge = (TextView)findViewById(R.id.already_total_recharge);
		
		already_total_recharge.setText(getString(R.string.total_recharge_money,mAccountModel.expendamount));
		upgrade_recharge_money = (TextView)member_upgrade_fram.findViewById(R.id.upgrade_recharge_money);
		recharge_get_dou = (TextView)member_upgrade_fram.findViewById(R.id.recharge_get_dou);
						
		setUpgradeItem();
	}

	/**
	 * Level n hides the first n tier rows and preselects row n. Level 3 hides all rows, the hint
	 * and the pay frame and shows a full background. Other values change nothing. For example,
	 * level 1 sets money to 999, so the labels get 999 and 99900.
	 */
	private void setUpgradeItem(){
		switch (mAccountModel.memberShipLev) {
		case 0:
			money = 160;
			// toggle flips the state rather than setting it.
			platinum_toggle.toggle();
			upgrade_recharge_money
					.setText(getString(R.string.upgrade_recharge_money,
							money));
			recharge_get_dou.setText(getString(R.string.recharge_get_dou,
					money * 100));
			break;

		case 1:
			platinum_upgrade.setVisibility(View.GONE);
			money = 999;
			gold_toggle.toggle();
			upgrade_recharge_money
					.setText(getString(R.string.upgrade_recharge_money,
							money));
			recharge_get_dou.setText(getString(R.string.recharge_get_dou,
					money * 100));
			break;
		case 2:
			platinum_upgrade.setVisibility(View.GONE);
			gold_upgrade.setVisibility(View.GONE);
			money = 1999;
			diamond_toggle.toggle();
			// The row stays visible but takes no taps, so onClick's DIAMOND case cannot run at
			// level 2.
			diamond_upgrade.setClickable(false);
			upgrade_recharge_money
					.setText(getString(R.string.upgrade_recharge_money,
							money));
			recharge_get_dou.setText(getString(R.string.recharge_get_dou,
					money * 100));
			break;
		case 3:
			choice_upgrade_cat.setVisibility(View.GONE);
			platinum_upgrade.setVisibility(View.GONE);
			gold_upgrade.setVisibility(View.GONE);
			diamond_upgrade.setVisibility(View.GONE);
			// A transparent bar and white text let the title and total sit on top of the
			// background set below.
			mTitleLayoutView.updateBackgroundResource(getResources().getColor(R.color.transparent));
			already_total_recharge
					.setTextColor(getResources().getColor(R.color.white));
			mUpgradeLy
					.setBackgroundResource(R.drawable.diamond_highest_grade);
			member_upgrade_fram.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

private void initTitle() {
		
		mTitleLayoutView = (TopBarView)findViewById(R.id.member_upgrade_title);
		mTitleLayoutView.setOptionLayoutVisible(true);
		mTitleLayoutView.setTitle(R.string.member_upgrade);
		mTitleLayoutView.setTitleSize();
		
		mTitleLayoutView.setOnCancelListener(new TopBarView.OnCancelClickListener() {
			
			@Override
			public void onCancelClickListener() {
				final Intent intent_details = new Intent(MemberUpgrade.this,MemberDetails.class);
				startActivity(intent_details);
				finish();
			}
		});
		
		mTitleLayoutView.setOnOptionListener(new TopBarView.OnOptionClickListener() {
			
			@Override
			public void onOptionClickListener() {
			
				// The dialog is rebuilt with a single item on each option tap, which is why
				// onItemClick ignores position.
				final CommonMenuDialog mDialog = new CommonMenuDialog(MemberUpgrade.this);  
				mDialog.setTitle(R.string.menu_options);
				ArrayList<DialogItemData> aList = new ArrayList<DialogItemData>();
				DialogItemData menu_item = new DialogItemData(R.string.input_member_code, R.drawable.bg_selector_blue);
				aList.add(menu_item);
				mDialog.setArrayList(aList);
				
				mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view,
							int position, long id) {
							mDialog.dismiss();
							Intent intent_activate = new Intent(MemberUpgrade.this,MemberActivate.class);
							// The result comes back to onActivityResult, which handles it like any
							// other and returns to MemberDetails.
							startActivityForResult(intent_activate, 0x4);
					}
				});
				
				mDialog.setOnCancelClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
			}
		});
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case PLATINUM_UPGRADE:
			// Tapping the tier that is already checked does nothing. Otherwise it checks this
			// toggle, unchecks the other two and recomputes the labels; gold, for example, gives
			// 999 and 99900.
			if (!platinum_toggle.isChecked()) {
				platinum_toggle.toggle();
				if (gold_toggle.isChecked()) {
					gold_toggle.toggle();
				}
				if (diamond_toggle.isChecked()) {
					diamond_toggle.toggle();
				}
				money = 160;
				upgrade_recharge_money
						.setText(getString(R.string.upgrade_recharge_money,
								money));
				recharge_get_dou.setText(getString(R.string.recharge_get_dou,
						money * 100));
			}
			break;

		case GOLD_UPGRADE:
			if (!gold_toggle.isChecked()) {
				gold_toggle.toggle();
				if (platinum_toggle.isChecked()) {
					platinum_toggle.toggle();
				}
				if (diamond_toggle.isChecked()) {
					diamond_toggle.toggle();
				}
				money = 999;
				upgrade_recharge_money
						.setText(getString(R.string.upgrade_recharge_money,
								money));
				recharge_get_dou.setText(getString(R.string.recharge_get_dou,
						money * 100));
			}
			break;

		case DIAMOND_UPGRADE:
			if (!diamond_toggle.isChecked()) {
				diamond_toggle.toggle();
				if (platinum_toggle.isChecked()) {
					platinum_toggle.toggle();
				}
				if (gold_toggle.isChecked()) {
					gold_toggle.toggle();
				}
				money = 1999;
				upgrade_recharge_money
						.setText(getString(R.string.upgrade_recharge_money,
								money));
				recharge_get_dou.setText(getString(R.string.recharge_get_dou,
						money * 100));
			}
			break;
		case MEMBER_UPGRADE_LINE:	
		{
			// The answer arrives in onActivityResult under PAY_BACK.
			final Intent intent_pay = new Intent(this, Pay.class);
			intent_pay.putExtra(Pay.ISMEMBER,true);
			intent_pay.putExtra(Pay.EXTRA_PRICE,money);
			intent_pay.putExtra(Pay.EXTRA_USERJID,mAccountModel.user_jid);
			startActivityForResult(intent_pay,PAY_BACK);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request and result code, including a cancelled payment, leads back to
		// MemberDetails and closes this screen.
		super.onActivityResult(requestCode, resultCode, data);		
		final Intent intent_details = new Intent(this,MemberDetails.class);
		startActivity(intent_details);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) is consumed and navigates. Held-key repeats
		// and other keys go to the base class.
		boolean bRet = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			bRet = true;
			
			//返回账户详情页面
			final Intent intent_details = new Intent(this,MemberDetails.class);
			startActivity(intent_details);
			finish();
		}else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

}
