/*
 * Tests DownloadManager's static helpers using Robolectric storage and a Handler on the main
 * looper. parseArticle and parseNewsList fill a BodyModel from JSON. They cache the raw reply only
 * when their boolean argument is true: parseArticle writes a file under the channel folder and
 * parseNewsList writes to NewsSharedPreference. Each call posts a message to the handler.
 * deleteCache trims a model list and deletes the content files of the dropped articles.
 */
package com.eldevan.newscenterlib.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eldevan.AppTest;
import com.eldevan.common.model.ArticleModel;
import com.eldevan.common.model.BaseModel;
import com.eldevan.newscenterlib.ApiConfig;
import com.eldevan.newscenterlib.Config;
import com.eldevan.newscenterlib.cache.MD5Lock;
import com.eldevan.newscenterlib.cache.NewsSharedPreference;
import com.eldevan.newscenterlib.model.BodyModel;
import com.eldevan.newscenterlib.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadManagerTest extends AppTest {

    @Before
    public void folders() {
        // Config keeps the first test's external storage; each test gets its own folders.
        String root = Environment.getExternalStorageDirectory() + "/eldevan/news";
        // Config's folder paths are static, so they are pointed at this test's storage root before
        // every test.
        Config.CHANNELSDATA = root + "/channels";
        Config.CHANNELSCACHE_CONTENT = root + "/content";
    }

    @Test
    public void parsesRepliesWritesFirstPageCachesAndReportsBadJson() {
        final List<Integer> got = new ArrayList<Integer>();
        // Collects each message's what. Delivery happens only when the main looper is idled at the
        // end.
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what);
            }
        };
        BodyModel body = new BodyModel();
        String json = "[{\"id\":\"1\",\"channelId\":\"43\",\"title\":\"甲\",\"createDate\":\"2016-12-01 08:00:00\"},{\"id\":\"2\"}]";
        DownloadManager.parseArticle(json, body, h, "10000", true);
        // The second element has only an id yet still becomes an article, so missing fields do not
        // drop an element.
        assertEquals(2, body.getList().size());
        ArticleModel first = (ArticleModel) body.getList().get(0);
        assertEquals("甲", first.getTitle());
        assertEquals("2016-12-01 08:00:00", first.getCreateDate());
        // With the flag true, the raw reply is written to CHANNELSDATA, then the channel id, then
        // the MD5 of the article list url.
        assertEquals(json, FileUtils.readFile(Config.CHANNELSDATA + "/10000/" + MD5Lock.getMD5(ApiConfig.GETARTICLE_LIST)));
        DownloadManager.parseArticle(json, body, h, "12", false);
        assertNull(FileUtils.isExist(Config.CHANNELSDATA + "/12", MD5Lock.getMD5(ApiConfig.GETARTICLE_LIST)));
        DownloadManager.parseNewsList(mContext, json, body, h, "43", true);
        DownloadManager.parseNewsList(mContext, json, body, h, "34", false);
        assertEquals(json, NewsSharedPreference.getInstance(mContext).getNewsList("43"));
        assertNull(NewsSharedPreference.getInstance(mContext).getNewsList("34"));
        // Invalid JSON leaves the body at its two elements and stores nothing under channel 21.
        DownloadManager.parseNewsList(mContext, "坏", body, h, "21", true);
        assertEquals(2, body.getList().size());
        assertNull(NewsSharedPreference.getInstance(mContext).getNewsList("21"));
        shadowOf(Looper.getMainLooper()).idle();
        // The four successful parses post one code each, and the invalid JSON posts a different
        // one; the order matches the calls.
        assertEquals(Arrays.asList(259, 259, 259, 259, 276), got);
    }

    @Test
    public void deleteCacheDropsTheArticlesAfterTheTwentiethAndTheirContents() {
        List<BaseModel> models = new ArrayList<BaseModel>();
        for (int i = 0; i < 25; i++) {
            ArticleModel m = new ArticleModel();
            m.setId("a" + i);
            m.setChannelId("43");
            models.add(m);
            // Each article gets a content file under its channel folder, named by the MD5 of its
            // id.
            DownloadManager.writeToFile("x", Config.CHANNELSCACHE_CONTENT + "/43/" + MD5Lock.getMD5("a" + i));
        }
        // Called with a19, the list shrinks from 25 to 20. Articles a20 to a24 are removed
        // together with their content files, while a0 to a19 keep theirs.
        DownloadManager.deleteCache(models, "a19");
        assertEquals(20, models.size());
        for (int i = 0; i < 25; i++) {
            assertEquals(i < 20, FileUtils.isExist(Config.CHANNELSCACHE_CONTENT + "/43", MD5Lock.getMD5("a" + i)) != null);
        }
    }
}
