package com.eldevan.newscenterlib;

import android.content.Context;
import android.content.Intent;

import com.eldevan.common.constants.URLConfig;

public class ApiConfig {
    /** The article list API address (also names the recommended list's cache file). */
    public static final String GETARTICLE_LIST = URLConfig.getNewsUrl(null, "articles");

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_ZOOM = "zoom";
    public static final String EXTRA_JAVASCRIPT = "javascript";

    /**
     * Opens url in ArticleDetailActivity under title; zoom shows the zoom controls, javaScript lets
     * the page run scripts. articleId and imageUrl (the article's) are not used by that screen.
     */
    public static void loadUrl(Context context, String title, String url, String articleId, String imageUrl,
            boolean zoom, boolean javaScript) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_ZOOM, zoom);
        intent.putExtra(EXTRA_JAVASCRIPT, javaScript);
        context.startActivity(intent);
    }
}
