/*
 * Hosts two pages in a ViewPager: page 0 is a RecommendFragmentNew and page 1 is a
 * ChannelFragment, under a shared title bar shown only on page 0. The recommended fragment drives
 * the bar's look through setTitleAlpha, which is wired up in onAttachFragment. The activity keeps
 * the ChannelFragment so that onResume can call updateData after ChannelListMain sets
 * channelsChanged. onCreate loads the two saved refresh times into static fields and records the
 * news font size, and a different size on resume recreates the activity. setProgerss is a static
 * helper that fills any RelativeLayout with a loading indicator.
 */
package com.eldevan.newscenterlib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;
import com.eldevan.common.widget.GiftTitleBarView;
import com.eldevan.newscenterlib.setting.SetActivity;
import com.eldevan.newscenterlib.utils.PreferenceUtils;

/**
 * The launcher: the recommended tab and the channel grid in a ViewPager. The recommended tab's
 * title bar lies over its list and changes with the scroll.
 */
public class NewsPagerActivity extends FragmentActivity implements RecommendFragmentNew.OnTitleAlphaListener {
    /** Last refresh times of the recommended list and of the channel lists. */
    public static String refreshRecomArticleTime;
    public static String refreshCommonArticleTime;
    /** Set when ChannelListMain changed the subscriptions; the grid reloads on return. */
    public static boolean channelsChanged;

    private GiftTitleBarView mTopbar;
    private ChannelFragment mChannelFragment;
    private int mFontSize;
    private int mMidWidth;
    private int mMidHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceUtils pref = PreferenceUtils.getInstance(this);
        // These stay null when no refresh time has been saved yet.
        refreshRecomArticleTime = pref.getString(BaseActivity.CONFIG_FIELD_REFRESH_RECOM_ARTICLE, null);
        refreshCommonArticleTime = pref.getString(BaseActivity.CONFIG_FIELD_REFRESH_COMMON_ARTICLE, null);
        // The size is recorded before any fragment is built, so onResume can tell whether the
        // setting changed while the user was away.
        mFontSize = fontSize();
        setContentView(R.layout.news_pager_activity);

        HeightManager heightManager = HeightManager.getInstance(this);
        // The size of the bar's middle image is read once here and reused by every setTitleAlpha
        // call.
        mMidWidth = heightManager.getLeleViewWidth260();
        mMidHeight = heightManager.getLeleViewHeight60();
        mTopbar = (GiftTitleBarView) findViewById(R.id.news_pager_topbar);
        mTopbar.setTitleBackLayoutVisibility(View.INVISIBLE);
        mTopbar.setTitleOperationShow(true);
        mTopbar.setTitleBottomDivider(0);
        mTopbar.setOnTitleListener(new GiftTitleBarView.OnTitleListener() {
            @Override
            public void onTitleOperationClickListener() {
                startActivity(new Intent(NewsPagerActivity.this, SetActivity.class));
            }

            @Override
            public void onTitleBackClickListener() {
            }
        });
        // This sets the bar's starting look before the recommended fragment reports any scroll.
        setTitleAlpha(0, R.drawable.pic_home_title_red_0, R.drawable.title_option_red_0, true);

        ViewPager pager = (ViewPager) findViewById(R.id.news_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only for a page that has no fragment yet;
                // restored fragments come back without it, which is why the references are taken
                // in onAttachFragment.
                return position == 0 ? new RecommendFragmentNew() : new ChannelFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // the channel grid has its own title bar
                mTopbar.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** Called for new and for restored fragments alike. */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof RecommendFragmentNew) {
            ((RecommendFragmentNew) fragment).setTitleAlphaListener(this);
        } else if (fragment instanceof ChannelFragment) {
            mChannelFragment = (ChannelFragment) fragment;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lists take the font size when they are built, so a new size rebuilds the screen.
        if (mFontSize != fontSize()) {
            // recreate rebuilds the activity and its fragments. The early return skips the channel
            // check, which the new instance runs on its own resume because the static flag
            // survives.
            recreate();
            return;
        }
        if (channelsChanged && mChannelFragment != null) {
            // The flag is cleared before updateData, so each change is handled only once; while
            // the grid is not attached, the flag waits for a later resume.
            channelsChanged = false;
            mChannelFragment.updateData();
        }
    }

    private int fontSize() {
        // With no saved size, this falls back to FontManagerImpl's level-5 news size, the same key
        // and default that RecomArticleAdapterNew reads.
        return PreferenceUtils.getInstance(this).getInt(BaseActivity.CONFIG_FIELD_FONTSIZE,
                FontManagerImpl.getInstance(this).getGeneralSizeNewsCenter(FontManagerImpl.TEXT_LEVEL_5));
    }

    @Override
    public void setTitleAlpha(int backgroundResId, int midResId, int operationResId, boolean showDivider) {
        // The background, the middle image and the option icon are swapped together, so the three
        // always match one state.
        mTopbar.setTitleBackground(backgroundResId, showDivider);
        mTopbar.setTitleMidImg(midResId, mMidWidth, mMidHeight);
        mTopbar.setTitleOperaImageRes(operationResId);
    }

    /** Fills layout with a centred spinner and loading text, and shows it. */
    public static void setProgerss(Context context, RelativeLayout layout) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(R.string.loading);
        box.addView(text);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Old children are removed first, so a repeated call replaces the indicator instead of
        // stacking a second one.
        layout.removeAllViews();
        layout.addView(box, params);
        layout.setVisibility(View.VISIBLE);
    }
}
