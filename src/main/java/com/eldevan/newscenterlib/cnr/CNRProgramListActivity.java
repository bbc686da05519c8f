/*
 * Downloads the whole schedule on a worker thread and keeps the entries whose programName matches
 * the extra. Each kept entry becomes a map keyed by FROM. The list of maps goes to mHandler as a
 * GET_DONE message, and the list view is only touched on the UI thread. A failed or empty reply
 * still sends a message, with no rows.
 */
package com.eldevan.newscenterlib.cnr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.eldevan.common.widget.TopBarView;
import com.eldevan.newscenterlib.BaseActivity;
import com.eldevan.newscenterlib.R;
import com.eldevan.newscenterlib.model.CNRSchedulesModel;
import com.eldevan.newscenterlib.network.DownloadManager;
import com.eldevan.newscenterlib.network.NewsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The schedule entries (start-end time, duration) of the program named by the programName extra. */
public class CNRProgramListActivity extends BaseActivity {
	private static final int GET_DONE = 1;
	/**
	 * Used both as the row map keys and as SimpleAdapter's from, so FROM[i] fills the i-th id in
	 * the to array.
	 */
	private static final String[] FROM = {"time", "duration"};
	private String mProgramName;
	private ListView mListView;
	/**
	 * Built when the activity is constructed on the main thread, so handleMessage runs on that
	 * looper and may touch mListView.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_DONE) {
				mListView.setAdapter(new SimpleAdapter(CNRProgramListActivity.this, (List<Map<String, String>>) msg.obj,
						R.layout.cnr_program_item, FROM, new int[] {R.id.cnr_item_time, R.id.cnr_item_duration}));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cnr_program_list);
		mProgramName = getIntent().getStringExtra("programName");
		TopBarView titleView = (TopBarView) findViewById(R.id.titleView);
		titleView.setTitleSize();
		titleView.setTitle(mProgramName);
		titleView.setOnCancelListener(new TopBarView.OnCancelClickListener() {
			@Override
			public void onCancelClickListener() {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.cnr_program_list);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String text = NewsUtils.GetSchedules(CNRProgramListActivity.this);
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				// NewsUtils returns null when the request fails; that and "" both leave rows
				// empty, giving an empty list rather than an error.
				if (text != null && text.length() != 0) {
					for (CNRSchedulesModel model : DownloadManager.getSchedulesList(text)) {
						// Exact, case-sensitive match on the name from the intent.
						if (mProgramName.equals(model.programName)) {
							Map<String, String> row = new HashMap<String, String>();
							// E.g. startTime "08:00" and endTime "09:00" give "08:00 - 09:00".
							row.put(FROM[0], model.startTime + " - " + model.endTime);
							row.put(FROM[1], getString(R.string.cnr_item_duration, model.duration));
							rows.add(row);
						}
					}
				}
				mHandler.obtainMessage(GET_DONE, rows).sendToTarget();
			}
		}).start();
	}
}
