/*
 * Shows the radio schedule list in a pull-to-refresh ArticleListView. onCreate builds the views
 * and starts a worker thread that downloads the schedule text via NewsUtils, parses it with
 * DownloadManager and sends the list to mHandler. The handler, running on the thread that created
 * the activity, swaps the list into the adapter or shows the no-content image. Pull-down refresh
 * uses a second runnable whose result also ends the refresh indicator, and onStopPullDown stamps
 * the header with the time of the last received result. Tapping a row opens CNRProgramListActivity
 * for that program, while its play icon is handled by the adapter.
 */
package com.eldevan.newscenterlib.cnr;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldevan.common.network.HttpUtilities;
import com.eldevan.common.widget.GiftTitleBarView;
import com.eldevan.common.widget.RuyiToast;
import com.eldevan.newscenterlib.BaseActivity;
import com.eldevan.newscenterlib.R;
import com.eldevan.newscenterlib.model.CNRSchedulesModel;
import com.eldevan.newscenterlib.network.DownloadManager;
import com.eldevan.newscenterlib.network.NetworkUtils;
import com.eldevan.newscenterlib.network.NewsUtils;
import com.eldevan.newscenterlib.widget.ArticleListView;
import com.eldevan.newscenterlib.widget.NewsNoNetwork;

import java.text.SimpleDateFormat;
import java.util.List;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "HandlerLeak" })
public class CNRLiveMain extends BaseActivity implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener,ArticleListView.IArticleListViewListener {

	private ArticleListView mListView;
	private CNRLiveAdapter mProgramAdapter;

	private NewsNoNetwork mError;
	private RelativeLayout mRefreshLayout;
	private List<CNRSchedulesModel> mProgramsList = null;
	private ImageView mNoContent ;
	private final static int GET_DONE = 501;
	private final static int PULL_DOWN = 502;
	private long mTimeMillis;
	// Created as a field of the activity, so it binds to the main looper and handleMessage can
	// touch the views; both cases replace the adapter's content with the received list rather than
	// appending.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DONE:
				// Recorded on every response, so the refresh time shown later is the moment of the
				// last answer.
				mTimeMillis = System.currentTimeMillis();

				mProgramsList = (List<CNRSchedulesModel>) msg.obj;
				if(mProgramsList != null && mProgramsList.size() > 0){
					mListView.setVisibility(View.VISIBLE);
					mRefreshLayout.setVisibility(View.GONE);
					mNoContent.setVisibility(View.GONE);
					mProgramAdapter.updateComments(mProgramsList, false);
					mProgramAdapter.notifyDataSetChanged();
				}else{
					// Reached for a null or empty parse result: the list is hidden and the
					// no-content image shown instead.
					mListView.setVisibility(View.GONE);
					mNoContent.setVisibility(View.VISIBLE);
					mRefreshLayout.setVisibility(View.GONE);
				}
				break;
			case PULL_DOWN:
				mTimeMillis = System.currentTimeMillis();
				mProgramsList = (List<CNRSchedulesModel>) msg.obj;
				if(mProgramsList != null && mProgramsList.size() > 0){
					mListView.setVisibility(View.VISIBLE);
					mRefreshLayout.setVisibility(View.GONE);
					mNoContent.setVisibility(View.GONE);
					mProgramAdapter.updateComments(mProgramsList, false);
					mProgramAdapter.notifyDataSetChanged();
				}
				else{
					mListView.setVisibility(View.GONE);
					mNoContent.setVisibility(View.VISIBLE);
					mRefreshLayout.setVisibility(View.GONE);
				}
				// Runs after the views are updated so the header shows the fresh time.
				onStopPullDown();
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cnr_main_activity);
		setTopBar();
		initView();
		initListView();
		mNoContent = (ImageView)findViewById(R.id.no_content);
		mRefreshLayout = (RelativeLayout)findViewById(R.id.refresh_progress);
		mTimeMillis = System.currentTimeMillis();
		// The worker is started only after every view the handler uses has been looked up, so a
		// fast response cannot reach a null field.
		new Thread(GetProgramsListRun).start();
		

	}

	private void initListView() {
		mListView = (ArticleListView)findViewById(R.id.programsListView);
		mProgramAdapter  = new CNRLiveAdapter(this);
		mListView.setAdapter(mProgramAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(mProgramsList != null && mProgramsList.size()>0){
					Intent intent = new Intent();
					intent.setClass(CNRLiveMain.this, CNRProgramListActivity.class);
					// Clicked positions are shifted down by one before indexing, so list position
					// 1 opens the first program.
					intent.putExtra("programName", mProgramsList.get(position - 1).programName);
					startActivity(intent);
				}
			}



		});
		
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);

		mListView.setRefreshTime(getString(R.string.controlcenter_justnow));

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Rechecked on each resume so the no-network banner tracks connectivity changes made while
		// the activity was in the background.
		if (HttpUtilities.isNetworkConnected(this)) {
			mError.setVisibility(View.GONE);
		} else {
			mError.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * top title bar
	 * */
	private void setTopBar() {
		GiftTitleBarView mTopbar = (GiftTitleBarView) findViewById(R.id.articleTopbar);
		mTopbar.setTitleMidText(R.string.channel_cnr);
		mTopbar.setTitleMidTextColor(getResources().getColor(R.color.black));
		mTopbar.setTitleOperationShow(false);
		mTopbar.setTitleBackground(R.color.common_color_tint_white, true);
		mTopbar.setTitleBackImageRes(R.drawable.happy_title_back_normal);
		mTopbar.setTitleOperaImageRes(
				R.drawable.reader_icon_information_pressed);
		mTopbar.setOnTitleListener(new GiftTitleBarView.OnTitleListener() {

			@Override
			public void onTitleBackClickListener() {
				finish();
			}

			@Override
			public void onTitleOperationClickListener() {
				
			}

		});
	}

	

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	private void initView() {

		mError = (NewsNoNetwork) findViewById(R.id.detail_article_network_error);
	}



	// Runs off the main thread because the fetch is network I/O; a null or empty response sends
	// nothing, leaving the views as they were.
	Runnable GetProgramsListRun = new Runnable() {

		@Override
		public void run() {
			String programsList = NewsUtils.GetSchedules(CNRLiveMain.this);
			if(programsList != null && programsList.length() != 0){
				Message msg = new Message();
				msg.obj = DownloadManager
						.getSchedulesList(programsList);
				msg.what = GET_DONE;
				mHandler.sendMessage(msg);					
			}

		}
	};
	

	Runnable GetProgramsPullDown = new Runnable() {

		@Override
		public void run() {
			// Same fetch as GetProgramsListRun, but tagged PULL_DOWN so the handler also ends the
			// refresh indicator. Without a response the indicator is ended all the same.
			String programsList = NewsUtils.GetSchedules(CNRLiveMain.this);
			if(programsList != null && programsList.length() != 0){
				Message msg = new Message();
				msg.obj = DownloadManager
						.getSchedulesList(programsList);
				msg.what = PULL_DOWN;
				mHandler.sendMessage(msg);					
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onStopPullDown();
					}
				});
			}

		}
	};
	



	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		
	}

	@Override
	public void onRefresh() {
		Log.i("family", "***onRefresh");
		if (NetworkUtils.isConnected(CNRLiveMain.this)) {
			new Thread(GetProgramsPullDown).start();
			mListView.setLoadMore(getString(R.string.foot_hint_normal));
		} else {
			// Without a connection the indicator is ended at once; mTimeMillis is unchanged, so
			// the header keeps the time of the last successful load, e.g. 09:05 after a failed
			// refresh at 09:30.
			onStopPullDown();
			RuyiToast.show(CNRLiveMain.this, R.string.refresh_fail);
		}
	}

	private void onStopPullDown() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// SimpleDateFormat.format accepts a Number, so the long millisecond value is formatted
		// directly as hour and minute in the default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		mListView.setRefreshTime(dateFormat.format(mTimeMillis));
	}

	@Override
	public void onLoadMore() {
		// No further page is fetched; loading more only ends both indicators and restamps the
		// time.
		Log.i("family", "***onLoadMore");
		onStopPullDown();
	}

}
