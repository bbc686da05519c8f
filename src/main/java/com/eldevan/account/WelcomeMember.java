/*
 * Shows the free dou count passed in the starting Intent as a welcome screen, then sends the user
 * on to MemberCenter. onCreate fills the texts from the extra. The confirm frame, the confirm
 * layout and the top bar's cancel each open MemberCenter with isEnterFromModelSelect false and
 * then finish this screen.
 */
package com.eldevan.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevan.common.ui.BaseActivity;
import com.eldevan.common.widget.TopBarView;

public class WelcomeMember extends BaseActivity {

  public static final String EXTRA_DOU = "dou";
  private TopBarView mTitleLayoutView;
  private final String TAG = "Accountwelcom";
  private double freeDou = 0;

  public WelcomeMember() {
  }

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    setContentView(R.layout.welcomemember);
    Intent intent = getIntent();
    // Read as an int with default 0 and held as a double; the division below is cast back to int,
    // so the yuan value is truncated.
    freeDou = intent.getIntExtra(EXTRA_DOU, 0);
    TextView countTV = (TextView) findViewById(R.id.doucount);
    TextView valueTV = (TextView) findViewById(R.id.douvalue);
    TextView welcomeword = (TextView) findViewById(R.id.welcomeword);

    Log.d(TAG, "[WELCOME:]dou=" + freeDou);
    if (freeDou > 0) {
      // For example 2550 dou shows "(价值25元)" and "2550如意豆". At 0 or with no extra, the layout's
      // own texts stay.
      valueTV.setText("(价值" + (int) (freeDou / 100) + "元)");
      countTV.setText((int) freeDou + "如意豆");
      // Below 10000 the new-user greeting is used and from 10000 up the old-user one; both receive
      // the count as an int.
      if (freeDou < 10000) {
        welcomeword.setText(getString(R.string.welcome_newuser_word, (int)freeDou));
      } else {
        welcomeword.setText(getString(R.string.welcome_olduser_word, (int)freeDou));
      }

    }

    initTitleLayout();
    FrameLayout confirmframe = (FrameLayout) findViewById(R.id.frameconfirmlayout);
    LinearLayout confirmLayout = (LinearLayout) findViewById(R.id.confirmLayout);

    confirmframe.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        startMemberCenter(WelcomeMember.this, false);
        finish();
      }
    });

    confirmLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        startMemberCenter(WelcomeMember.this, false);
        finish();
      }
    });

  }

  private void initTitleLayout() {
    mTitleLayoutView = (TopBarView) findViewById(R.id.welcome_titleView);
    mTitleLayoutView.setOptionLayoutVisible(false);
    mTitleLayoutView.setTitle(R.string.welcome);
    mTitleLayoutView.setTitleSize();
    mTitleLayoutView.setOnCancelListener(new TopBarView.OnCancelClickListener() {
      @Override
      public void onCancelClickListener() {
        startMemberCenter(WelcomeMember.this, false);
        finish();
      }
    });
  }


  public static void startMemberCenter(Context context,
      boolean isEnterFromModelSelect) {
    // Any exception while building or starting the intent is swallowed, so the calling click
    // handlers still go on to finish.
    try {
      Intent intent = new Intent();
      intent.setClass(context, MemberCenter.class);
      intent.putExtra("isEnterFromModelSelect", isEnterFromModelSelect);
      context.startActivity(intent);
    } catch (Exception ex) {

    }
  }

  @Override
  public void onResume() {
    super.onResume();
    updateTextSize();
  }

  private void updateTextSize() {
  }

  @Override
  public void onPause() {
    super.onPause();
  }
}
