package com.eldevan.newscenterlib.network;

import android.content.Context;
import android.os.Handler;

import com.eldevan.common.model.ArticleModel;
import com.eldevan.common.model.BaseModel;
import com.eldevan.newscenterlib.ApiConfig;
import com.eldevan.newscenterlib.BaseActivity;
import com.eldevan.newscenterlib.Config;
import com.eldevan.newscenterlib.cache.MD5Lock;
import com.eldevan.newscenterlib.cache.NewsSharedPreference;
import com.eldevan.newscenterlib.model.BodyModel;
import com.eldevan.newscenterlib.model.CNRSchedulesModel;
import com.eldevan.newscenterlib.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns server replies into models and keeps the list caches. Runs on worker threads; results go
 * to the caller's handler (DOWNLOAD_ARTICLEJSON when parsed, DOWNLOAD_FAIL when unreadable).
 */
public class DownloadManager {

    /**
     * Recommended-style lists: a first page (isPullDown) is also written to the channel's cache
     * file, Config.CHANNELSDATA/channelId/MD5(ApiConfig.GETARTICLE_LIST).
     */
    public static void parseArticle(String json, BodyModel body, Handler handler, String channelId, boolean isPullDown) {
        if (!fill(json, body, handler)) return;
        if (isPullDown) {
            writeToFile(json, Config.CHANNELSDATA + "/" + channelId + "/" + MD5Lock.getMD5(ApiConfig.GETARTICLE_LIST));
        }
        handler.sendEmptyMessage(BaseActivity.DOWNLOAD_ARTICLEJSON);
    }

    /** Channel lists: a first page (isPullDown) is also stored as the channel's cached news list. */
    public static void parseNewsList(Context context, String json, BodyModel body, Handler handler, String channelId, boolean isPullDown) {
        if (!fill(json, body, handler)) return;
        if (isPullDown) {
            NewsSharedPreference.getInstance(context).saveNewsList(channelId, json);
        }
        handler.sendEmptyMessage(BaseActivity.DOWNLOAD_ARTICLEJSON);
    }

    private static boolean fill(String json, BodyModel body, Handler handler) {
        try {
            body.fillWithJSONArray(new JSONArray(json), ArticleModel.class);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(BaseActivity.DOWNLOAD_FAIL);
            return false;
        }
    }

    /**
     * Drops the articles listed after the one with articleId from models, and deletes their
     * stored contents (Config.CHANNELSCACHE_CONTENT/channelId/MD5(id)).
     */
    public static void deleteCache(List<BaseModel> models, String articleId) {
        int index = -1;
        for (int i = 0; i < models.size(); i++) {
            if (articleId != null && articleId.equals(((ArticleModel) models.get(i)).getId())) {
                index = i;
                break;
            }
        }
        if (index < 0) return;
        while (models.size() > index + 1) {
            ArticleModel article = (ArticleModel) models.remove(index + 1);
            String path = FileUtils.isExist(Config.CHANNELSCACHE_CONTENT + "/" + article.getChannelId(), MD5Lock.getMD5(article.getId()));
            if (path != null) {
                new File(path).delete();
            }
        }
    }

    /** Writes content (UTF-8) to path, creating its folders. */
    public static void writeToFile(String content, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The schedule entries of NewsUtils.GetSchedules' text; unreadable text gives an empty list. */
    public static List<CNRSchedulesModel> getSchedulesList(String text) {
        List<CNRSchedulesModel> list = new ArrayList<CNRSchedulesModel>();
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                CNRSchedulesModel model = new CNRSchedulesModel();
                model.programName = json.optString("programName");
                model.duration = json.optString("duration");
                model.playerURL = json.optString("playerURL");
                model.startTime = json.optString("startTime");
                model.endTime = json.optString("endTime");
                list.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
