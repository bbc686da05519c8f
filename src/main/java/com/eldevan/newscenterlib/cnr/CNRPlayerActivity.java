/*
 * Plays a stream without blocking the UI thread. onCreate prepares the player asynchronously, with
 * the activity as both listeners. onPrepared starts playback and updates the state text. onError
 * and a failing setDataSource share fail, which shows a toast and finishes. onDestroy releases the
 * player on each of these exits.
 */
package com.eldevan.newscenterlib.cnr;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;

import com.eldevan.common.widget.RuyiToast;
import com.eldevan.common.widget.TopBarView;
import com.eldevan.newscenterlib.BaseActivity;
import com.eldevan.newscenterlib.R;

/** Plays the stream extra_url with MediaPlayer under the title extra_title; leaving stops it. */
public class CNRPlayerActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	private MediaPlayer mPlayer;
	private TextView mState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cnr_player);
		TopBarView titleView = (TopBarView) findViewById(R.id.titleView);
		titleView.setTitleSize();
		titleView.setTitle(getIntent().getStringExtra("extra_title"));
		titleView.setOnCancelListener(new TopBarView.OnCancelClickListener() {
			@Override
			public void onCancelClickListener() {
				finish();
			}
		});
		mState = (TextView) findViewById(R.id.cnr_player_state);
		mState.setText(R.string.cnr_player_loading);
		// Both listeners are set before prepareAsync, so neither callback can fire unheard.
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnErrorListener(this);
		try {
			mPlayer.setDataSource(getIntent().getStringExtra("extra_url"));
			mPlayer.prepareAsync();
		} catch (Exception e) {
			fail();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		mState.setText(R.string.cnr_player_playing);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		// Returning true marks the error handled, so MediaPlayer does not go on to call a
		// completion listener.
		return true;
	}

	private void fail() {
		RuyiToast.show(this, R.string.cnr_play_failed);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Release comes before super.onDestroy, whether playback started or preparation failed.
		mPlayer.release();
		super.onDestroy();
	}
}
