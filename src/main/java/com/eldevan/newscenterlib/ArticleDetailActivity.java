/*
 * Loads one web page in a WebView and picks its source by whether an ArticleModel extra is
 * present. With one, the title is the detail string and the page is the article's link. Without
 * one, the title, url, zoom flag and JavaScript flag come from the ApiConfig extras. The static
 * initTopBar is also used by the other news screens to set up their title bar.
 */
package com.eldevan.newscenterlib;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eldevan.common.model.ArticleModel;
import com.eldevan.common.widget.GiftTitleBarView;

/**
 * Shows a web page: the link of the "article" extra, or the url of ApiConfig.loadUrl under its
 * title. Links followed in the page stay in this screen.
 */
public class ArticleDetailActivity extends BaseActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_activity);
        ArticleModel article = getIntent().getParcelableExtra(EXTRAS_DETAILARTICLE);
        String title = article != null ? getString(R.string.detail) : getIntent().getStringExtra(ApiConfig.EXTRA_TITLE);
        initTopBar(this, title);
        mWebView = (WebView) findViewById(R.id.news_detail_web);
        mWebView.setWebViewClient(new WebViewClient());
        // The defaults matter on the article path, which carries no flags: JavaScript on and zoom
        // controls off.
        mWebView.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra(ApiConfig.EXTRA_JAVASCRIPT, true));
        mWebView.getSettings().setBuiltInZoomControls(getIntent().getBooleanExtra(ApiConfig.EXTRA_ZOOM, false));
        mWebView.loadUrl(article != null ? article.getLink() : getIntent().getStringExtra(ApiConfig.EXTRA_URL));
    }

    @Override
    protected void onDestroy() {
        // destroy() frees the WebView's native resources; the view must not be used after this
        // call.
        mWebView.destroy();
        super.onDestroy();
    }

    /** The news screens' title bar (id news_topbar): title text and a back button that closes. */
    public static void initTopBar(final Activity activity, String title) {
        // The calling activity's layout must contain a GiftTitleBarView with id news_topbar, so
        // setContentView has to run before this call.
        GiftTitleBarView topbar = (GiftTitleBarView) activity.findViewById(R.id.news_topbar);
        topbar.setTitleMidText(title);
        topbar.setTitleMidTextColor(activity.getResources().getColor(R.color.black));
        topbar.setTitleOperationShow(false);
        topbar.setTitleBackground(R.color.common_color_tint_white, true);
        topbar.setTitleBackImageRes(R.drawable.happy_title_back_normal);
        topbar.setOnTitleListener(new GiftTitleBarView.OnTitleListener() {
            // The operation button is hidden on these screens, so its handler does nothing.
            @Override
            public void onTitleOperationClickListener() {
            }

            @Override
            public void onTitleBackClickListener() {
                activity.finish();
            }
        });
    }
}
