/*
 * Lists fixed dou recharge amounts; tapping a row opens Pay with the matching price, a false
 * member flag and the current user id. The account model is loaded in onCreate and read by the
 * adapter on each click. Leaving by the back key returns result code 2 to the caller.
 */
package com.eldevan.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevan.common.account.AccountController;
import com.eldevan.common.account.AccountModel;
import com.eldevan.common.ui.BaseActivity;
import com.eldevan.common.widget.HappyTopBarView;
import com.eldevan.common.widget.TopBarView;

public class RechargeActivity extends BaseActivity{
	private Resources mResources;
	private ListView mListview;
	private TextView mRecharevaluetext;
	/**
	 * Dou amounts, one per row; each is divided by 100 to get the price, so 1000 becomes 10, and
	 * Pay multiplies it back to 1000.
	 */
	private int mValue[] = {1000,2000,3000,4000,5000};
	private TopBarView mTitleLayoutView;
	
	private AccountModel mAccountModel;
	/**
	 * This field and mRecharevaluetext hold only the views of the last row getView built.
	 */
	private TextView mRecharetext;
	
	/**
	 * Passed to setResult only by the back key; the title bar's cancel calls finish without
	 * setting it.
	 */
	private final int RUYIDOURESULTCODE = 2;
	
	public void onBackPressed() {
		setResult(RUYIDOURESULTCODE);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_main);
		mResources = getResources();
		mAccountModel = AccountController.getInstance(this).getAccountInfo(this,true);
		
		if (getPackageName().equals("com.eldevan.lele")) {
			initHappyTitleLayout();
		} else {
			initTitleLayout();
		}
		
		mListview = (ListView)findViewById(R.id.rechargelistview);
		mListview.setAdapter(new ChargeItemAdapter(RechargeActivity.this));
		
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
	}

	/**
	 * Maps mValue to one row per amount; the position also serves as the row id.
	 */
	class ChargeItemAdapter extends BaseAdapter {
		private Context mContext;

		public ChargeItemAdapter(Context context) {
			mContext = context;
		}
		
		@Override
		public int getCount() {
			return mValue.length;
		}

		@Override
		public Object getItem(int position) {
			return mValue[position];
		}
		
		

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, but the texts and the click listener are set again each
			// time, so a reused view shows and charges its new position.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.recharge_item, null);
			}
			
			mRecharetext = (TextView)convertView.findViewById(R.id.recharge);
			mRecharevaluetext = (TextView)convertView.findViewById(R.id.rechargevalue);
			int value = mValue[position];
			// Final so the click listener captures this row's price.
			final int money = value/100;
			mRecharetext.setText("+"+value);
			mRecharevaluetext.setText(mResources.getString(R.string.consume_unit,String.valueOf(money)));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RechargeActivity.this,Pay.class);//如意豆充值
					intent.putExtra(Pay.ISMEMBER,false);
					intent.putExtra(Pay.EXTRA_PRICE,money);
					// Reads mAccountModel at click time, as loaded in onCreate.
					intent.putExtra(Pay.EXTRA_USERJID,mAccountModel.user_jid);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	
	private void initHappyTitleLayout() {
		HappyTopBarView happyTopbar = (HappyTopBarView) findViewById(R.id.ruchage_happy_titleView);
		happyTopbar.setLeftText(R.string.account_onlinecharge);
		happyTopbar.setVisibility(View.VISIBLE);
		happyTopbar.setRightAddRelaVisible(false);
		happyTopbar.setRightSearchRelaVisible(false);
	}
	
	private void initTitleLayout() {
		mTitleLayoutView = (TopBarView) findViewById(R.id.rechage_titleView);
		mTitleLayoutView.setVisibility(View.VISIBLE);
		mTitleLayoutView.setOptionLayoutVisible(false);
		mTitleLayoutView.setTitle(R.string.account_onlinecharge);
		mTitleLayoutView.setTitleSize();
		mTitleLayoutView.setOnCancelListener(new TopBarView.OnCancelClickListener() {
			@Override
			public void onCancelClickListener() {
				finish();
			}
		});
	}
}
