/*
 * Lists the logged-in account's consume records and opens a detail screen when one is tapped.
 * onCreate sets up the title bar and the list, then shows a loading text. A worker thread then
 * fetches the account and its records and posts them to mHandler on the main looper. The handler
 * swaps in the new list and redraws, so mList is only replaced on the main thread, where the
 * adapter reads it. updateListView switches between the list and a text view that reads either
 * loading or no-data.
 */
package com.eldevan.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevan.common.account.AccountController;
import com.eldevan.common.account.AccountModel;
import com.eldevan.common.account.ConsumeModel;
import com.eldevan.common.ui.BaseActivity;
import com.eldevan.common.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

/** The account's consume records; a tap shows the record in BuyResultActivity. */
public class ConsumeBill extends BaseActivity {
	/**
	 * The what code of the message the worker thread sends when the fetch ends.
	 */
	private static final int MSG_END = 1;

	private TextView mNodataText;
	private ListView mListView;
	private BillAdapter mAdapter;
	/**
	 * Starts empty so the adapter and the first updateListView call have a list before the fetch
	 * ends.
	 */
	private List<ConsumeModel> mList = new ArrayList<ConsumeModel>();

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_END) {
				// obj is null when the server request fails; the earlier list is then kept, so a
				// failed first fetch ends on the no-data text.
				if (msg.obj != null) {
					mList = (List<ConsumeModel>) msg.obj;
				}
				// false swaps the loading text for the no-data text, which is visible only if the
				// list is still empty.
				updateListView(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_consume_bill);
		TopBarView titleView = (TopBarView) findViewById(R.id.consume_bill_titleView);
		titleView.setOptionLayoutVisible(false);
		titleView.setTitle(R.string.label_bill);
		titleView.setTitleSize();
		titleView.setOnCancelListener(new TopBarView.OnCancelClickListener() {
			@Override
			public void onCancelClickListener() {
				finish();
			}
		});
		mNodataText = (TextView) findViewById(R.id.no_consume_bill);
		mListView = (ListView) findViewById(R.id.consume_list);
		mAdapter = new BillAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ConsumeBill.this, BuyResultActivity.class);
				// The adapter shows mList in order, so the row position indexes the same record.
				intent.putExtra("ConsumeInfo", mList.get(position));
				startActivity(intent);
			}
		});
		// mList is still empty here, so this hides the list and shows the text view with the
		// loading string.
		updateListView(true);
		new Thread(new Runnable() {
			public void run() {
				AccountController controller = AccountController.getInstance(ConsumeBill.this);
				// false uses the cached account, which is read from the store only when nothing is
				// cached yet.
				AccountModel account = controller.getAccountInfo(ConsumeBill.this, false);
				List<ConsumeModel> list = controller.getConsumeListFromServer(ConsumeBill.this, account.user_jid);
				mHandler.obtainMessage(MSG_END, list).sendToTarget();
			}
		}).start();
	}

	/**
	 * Whether the list is empty decides which of the two views shows; isLoading only picks the
	 * text, which stays hidden once records exist.
	 */
	private void updateListView(boolean isLoading) {
		boolean empty = mList.isEmpty();
		mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
		mNodataText.setVisibility(empty ? View.VISIBLE : View.GONE);
		mNodataText.setText(isLoading ? R.string.loading : R.string.account_no_consume_data);
		mAdapter.notifyDataSetChanged();
	}

	private class BillAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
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
			// Rows are recycled; every field below is set on each call, so a reused row keeps no
			// values from an earlier record.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.account_consume_bill_item, parent, false);
			}
			ConsumeModel item = mList.get(position);
			((ImageView) convertView.findViewById(R.id.consume_icon))
					.setImageResource(AccountCommon.getIcon(item.product_type, item.product_id));
			((TextView) convertView.findViewById(R.id.consume_title))
					.setText(AccountCommon.getInfo(item.product_type, item.product_id));
			((TextView) convertView.findViewById(R.id.consume_dou))
					.setText(getString(R.string.play_exchange, item.productPrice));
			((TextView) convertView.findViewById(R.id.consume_time)).setText(item.time);
			return convertView;
		}
	}
}
