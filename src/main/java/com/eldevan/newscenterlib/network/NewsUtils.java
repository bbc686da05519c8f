package com.eldevan.newscenterlib.network;

import android.content.Context;

import com.eldevan.common.account.AccountHttp;
import com.eldevan.common.constants.URLConfig;
import com.eldevan.common.utils.ResponseJson;

/** Synchronous calls to the news server; run them off the UI thread. Null when the request fails. */
public class NewsUtils {

    private static String post(Context context, String action, String... params) {
        return AccountHttp.post(URLConfig.getNewsUrl(context, action), params);
    }

    /** body: the recommended channels. */
    public static ResponseJson getRecommendChannelList(Context context) {
        return ResponseJson.parse(post(context, "channels"));
    }

    /** body: the 10 newest recommended articles created before createDate; result 0 when none. */
    public static ResponseJson getRecommendArticles(Context context, String createDate) {
        return ResponseJson.parse(post(context, "recommend", "createDate", createDate));
    }

    /** body: the count newest articles of the channel created before createDate; result 0 when none. */
    public static ResponseJson getArticleList(Context context, String appId, String channelId, String isThird,
            String createDate, int count) {
        return ResponseJson.parse(post(context, "articles", "appId", appId, "channelId", channelId,
                "isThird", isThird, "createDate", createDate, "count", String.valueOf(count)));
    }

    public static void readCount(Context context, String articleId, String channelId) {
        post(context, "read", "articleId", articleId, "channelId", channelId);
    }

    /** The CNR schedule as raw JSON array text. */
    public static String GetSchedules(Context context) {
        return post(context, "schedules");
    }
}
