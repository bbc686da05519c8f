/*
 * Shows the user's recharge bills in a list with a placeholder text when empty. onCreate shows
 * "loading", then a worker thread fetches the recharge list from the server and replaces mList. It
 * then posts MSG_END to a main-looper handler, which shows the list or a "no data" text. The
 * adapter reads the mList field directly, so it sees whatever list was last assigned. Tapping a
 * row opens PayResultActivity with that bill's time and price.
 */
package com.eldevan.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevan.common.account.AccountController;
import com.eldevan.common.account.AccountModel;
import com.eldevan.common.account.ConsumeModel;
import com.eldevan.common.ui.BaseActivity;
import com.eldevan.common.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

public class MemberRecharge extends BaseActivity {
	private TopBarView mTitleLayoutView;
	private TextView mNodataInfoText;

    /**
     * MSG_START is sent but handled as a no-op; only MSG_END changes the views.
     */
    private static final int MSG_START = 1;
    private static final int MSG_END = 2;

	private ListView recharge_list;
	private RechargeListAdapter mAdapter;

	private List<ConsumeModel> mList = new ArrayList<ConsumeModel>();
	private AccountController mAccountController;

    /**
     * Bound to the main looper so the worker thread's MSG_END updates views on the UI thread.
     */
    Handler mHandle = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_END:
				updateListView(false);
				break;
            case MSG_START:
                break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ruyi_member_recharge);
		mAccountController = AccountController.getInstance(this);

		initTitle();
		mNodataInfoText = (TextView) findViewById(R.id.no_recharge_bill);
		recharge_list = (ListView) findViewById(R.id.recharge_list);
		initRechargeList();
		// mList is still empty here, so this shows the loading text until the fetch finishes.
		updateListView(true);
		getBillRecordFromServer();
	}

	// 更新消费详单ListView
	private void updateListView(boolean isLoading) {
		if (mList != null && mList.size() > 0) {
			recharge_list.setVisibility(View.VISIBLE);
			mNodataInfoText.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		} else {
			recharge_list.setVisibility(View.GONE);
			mNodataInfoText.setVisibility(View.VISIBLE);
			if(isLoading) {
				mNodataInfoText.setText(R.string.loading);
			} else {
				mNodataInfoText.setText(R.string.no_recharge_data);
			}
		}

	}

	private void getBillRecordFromServer() {
		mHandle.sendEmptyMessage(MSG_START);
		Thread mThread = new Thread(new Runnable() {
			public void run() {
				AccountModel accountModel = mAccountController.getAccountInfo(
						MemberRecharge.this, false);
				// Replaces the whole field from the worker thread; a null result leads to the
				// no-data text and a count of 0.
				mList = mAccountController.getRechargeListFromServer(
						MemberRecharge.this, accountModel.user_jid);
				mHandle.sendEmptyMessage(MSG_END);
			}
		});
		mThread.start();
		// Runs right after start without waiting, so the size logged may be the list from before
		// the fetch.
		Log.v("Account",
				"MemberRecharge=size="
						+ (mList == null ? 0 : mList.size()));

	}

	private void initRechargeList() {
		mAdapter = new RechargeListAdapter();
		recharge_list.setAdapter(mAdapter);
		recharge_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ConsumeModel item = (ConsumeModel)recharge_list.getAdapter().getItem(position);
				Intent intent = new Intent(MemberRecharge.this, PayResultActivity.class);
				intent.putExtra("time", item.time);
				// Passes productPrice unscaled, unlike the row's money text, which divides it by
				// 100.
				intent.putExtra("money", item.productPrice);
				startActivity(intent);
			}
		});
	}

	private void initTitle() {
		mTitleLayoutView = (TopBarView) findViewById(R.id.member_recharge_title);
		mTitleLayoutView.setOptionLayoutVisible(false);
		mTitleLayoutView.setTitle(R.string.recharge_bill);
		mTitleLayoutView.setTitleSize();

		mTitleLayoutView.setOnCancelListener(new TopBarView.OnCancelClickListener() {
			@Override
			public void onCancelClickListener() {
				finish();
			}
		});
	}

	private class ViewHolder {
		TextView money, dou, date, upgrade;
	}

	private class RechargeListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.ruyi_member_recharge_item, null);
				holder = new ViewHolder();
				holder.money = (TextView) convertView
						.findViewById(R.id.member_recharge_money);
				holder.dou = (TextView) convertView
						.findViewById(R.id.member_recharge_dou);
				holder.upgrade = (TextView) convertView
						.findViewById(R.id.member_recharge_upgrade);
				holder.date = (TextView) convertView
						.findViewById(R.id.member_recharge_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ConsumeModel oneConsumeLog = mList.get(position);
			// Integer division by 100: 5000 shows "50", 150 shows "1".
			String money = "" + oneConsumeLog.productPrice / 100;
			// 只显示 月/日
			String time = oneConsumeLog.time.substring(5, 7) + "/" + oneConsumeLog.time.substring(8, 10);
			holder.money.setText(getString(R.string.consume_unit, money));
			// The dou text shows the raw productPrice, not divided by 100.
			holder.dou.setText(getString(R.string.play_exchange, oneConsumeLog.productPrice));
			holder.date.setText(time);
			// The upgrade label is always hidden in this list.
			holder.upgrade.setVisibility(View.GONE);
			
			return convertView;
		}

		/**
		 * Only notifies; rows keep coming from the activity's mList field, whatever list is passed
		 * in.
		 */
		public void updateData(List<ConsumeModel> mList) {
			notifyDataSetChanged();
		}
	}

}
