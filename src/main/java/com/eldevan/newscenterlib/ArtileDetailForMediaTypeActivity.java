/*
 * Pages through a list of articles passed in the intent, showing one article's title and page at a
 * time. show is the only path for each change: it updates mIndex, loads the link, and enables
 * previous and next only where a neighbour exists, so the buttons keep the index inside the list.
 * While the device is connected, each article shown starts NewsUtils.readCount on a new thread.
 */
package com.eldevan.newscenterlib;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.eldevan.common.model.ArticleModel;
import com.eldevan.newscenterlib.network.NetworkUtils;
import com.eldevan.newscenterlib.network.NewsUtils;

import java.util.ArrayList;

/**
 * Media (channel 34) articles: the "articles" list shown one at a time from "index", with
 * previous and next buttons. Each article shown counts one read.
 */
public class ArtileDetailForMediaTypeActivity extends BaseActivity {
    private ArrayList<ArticleModel> mArticles;
    private int mIndex;
    private TextView mTitle;
    private WebView mWebView;
    private Button mPrev;
    private Button mNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_media_activity);
        ArticleDetailActivity.initTopBar(this, getString(R.string.detail));
        mArticles = getIntent().getParcelableArrayListExtra(EXTRAS_ARTICLES);
        // A missing index extra starts at the first article.
        mIndex = getIntent().getIntExtra(EXTRAS_INDEX, 0);
        mTitle = (TextView) findViewById(R.id.news_media_title);
        mWebView = (WebView) findViewById(R.id.news_media_web);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mPrev = (Button) findViewById(R.id.news_media_prev);
        mNext = (Button) findViewById(R.id.news_media_next);
        mPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(mIndex - 1);
            }
        });
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(mIndex + 1);
            }
        });
        show(mIndex);
    }

    private void show(int index) {
        mIndex = index;
        final ArticleModel article = mArticles.get(index);
        mTitle.setText(article.getTitle());
        mWebView.loadUrl(article.getLink());
        // For example, with 3 articles at index 2, previous is enabled and next is disabled
        // because 2 is not below 3 - 1.
        mPrev.setEnabled(index > 0);
        mNext.setEnabled(index < mArticles.size() - 1);
        // Connectivity is checked on the UI thread and the count runs on a separate thread, off
        // it. An article shown twice, for example by going next and then back, is counted twice.
        if (NetworkUtils.isConnected(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // article is captured as final, so the thread counts the article that was
                    // shown when it started, even if the user has already moved on.
                    NewsUtils.readCount(ArtileDetailForMediaTypeActivity.this, article.getId(), article.getChannelId());
                }
            }).start();
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
