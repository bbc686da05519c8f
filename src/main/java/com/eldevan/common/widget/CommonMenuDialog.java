/*
 * Builds and shows a titled menu list at 85% of the display width. Rows come from the
 * DialogItemData list given to setArrayList, and the adapter reads mItems on every call. Row
 * clicks and the cancel button go to listeners the caller sets.
 */
package com.eldevan.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevan.common.R;

import java.util.ArrayList;

/** A menu of DialogItemData rows with a title and a cancel button; it is on screen once built. */
public class CommonMenuDialog extends Dialog {
	private TextView mTitle;
	private ListView mList;
	private ArrayList<DialogItemData> mItems = new ArrayList<DialogItemData>();

	public CommonMenuDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_menu_dialog);
		mTitle = (TextView) findViewById(R.id.common_menu_title);
		mList = (ListView) findViewById(R.id.common_menu_list);
		// mAdapter is set by a field initializer, and those run before this constructor body, so
		// it is already built here.
		mList.setAdapter(mAdapter);
		show();
		getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	public void setArrayList(ArrayList<DialogItemData> items) {
		// The list is kept by reference, not copied, and must not be null, since getCount calls
		// size() on it.
		mItems = items;
		mAdapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mList.setOnItemClickListener(listener);
	}

	public void setOnCancelClickListener(View.OnClickListener listener) {
		// Replaces the cancel button's click handler. Only the given listener runs, so it must
		// dismiss the dialog if that is wanted.
		findViewById(R.id.common_menu_cancel).setOnClickListener(listener);
	}

	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) convertView;
			// A new row is made only when nothing is recycled. Text and background are set on
			// every call because a recycled row still shows its old item.
			if (view == null) {
				view = new TextView(getContext());
				view.setGravity(android.view.Gravity.CENTER);
				view.setTextColor(getContext().getResources().getColor(R.color.common_dialog_text));
				view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewManager.getMenuOptionActionHeight(getContext())));
			}
			DialogItemData item = mItems.get(position);
			view.setText(item.textResId);
			view.setBackgroundResource(item.backgroundResId);
			return view;
		}
	};
}
