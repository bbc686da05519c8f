/*
 * Runs the news screens end to end against the StubServer held in mServer: NewsPagerActivity with
 * its recommended list and channel grid, ArticleActivityNew for one channel, ChannelListMain and
 * SetActivity. Helpers use reflection to reach private state, such as the server's read counts and
 * live data, the swipe and load-more listeners, and DateUtil's last-click time, which unguard()
 * resets before each simulated tap. fresh() points Config's cache folders at this test's external
 * storage, and clearStandIns() resets the queued ads and the channelsChanged flag after every
 * test.
 */
package com.eldevan.newscenterlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eldevan.AppTest;
import com.eldevan.common.model.ArticleModel;
import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.newscenterlib.cache.ChannelManager;
import com.eldevan.newscenterlib.cache.MD5Lock;
import com.eldevan.newscenterlib.cache.NewsSharedPreference;
import com.eldevan.newscenterlib.cnr.CNRLiveMain;
import com.eldevan.newscenterlib.model.ChannelModel;
import com.eldevan.newscenterlib.network.DownloadManager;
import com.eldevan.newscenterlib.setting.SetActivity;
import com.eldevan.newscenterlib.utils.DateUtil;
import com.eldevan.newscenterlib.utils.FileUtils;
import com.eldevan.newscenterlib.utils.PreferenceUtils;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

public class NewsCenterTest extends AppTest {

    @Before
    public void fresh() throws Exception {
        // Otherwise a tap from an earlier test could still fall inside the fast-click window.
        unguard();
        // Config keeps the first test's external storage; each test gets its own folders.
        String root = Environment.getExternalStorageDirectory() + "/eldevan/news";
        Config.CHANNELSDATA = root + "/channels";
        Config.CHANNELSCACHE_CONTENT = root + "/content";
    }

    @After
    public void clearStandIns() {
        // Passing null empties the ad queue that queuedAdsAreMixedIntoThePage fills.
        NativeAD.queueAds(null);
        // A static flag on the activity; it is reset so that a change made in one test does not
        // reach the next start.
        NewsPagerActivity.channelsChanged = false;
    }

    /** Forgets the last tap, so DateUtil's fast-click guard lets the next one through. */
    private static void unguard() throws Exception {
        Field f = DateUtil.class.getDeclaredField("sLastClick");
        f.setAccessible(true);
        // Zero makes the time since the last click as large as it can be.
        f.set(null, 0L);
    }

    /**
     * Reads a private field declared on class c, which may be a superclass of o's runtime class.
     */
    private static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * StubServer counts reads per article id; an id that was never read is absent from the map and
     * counts as 0.
     */
    private int reads(String id) throws Exception {
        Integer n = ((Map<String, Integer>) field(mServer, StubServer.class, "mReads")).get(id);
        return n == null ? 0 : n;
    }

    /**
     * mData is the JSON the server answers from, so an edit made before a request changes what
     * that request gets.
     */
    private JSONObject data() throws Exception {
        return (JSONObject) field(mServer, StubServer.class, "mData");
    }

    /**
     * The swipe listener sits in a private field of the RecyclerView's parent SwipeRefreshLayout;
     * calling its onRefresh skips the gesture.
     */
    private static SwipeRefreshLayout.OnRefreshListener puller(RecyclerView r) throws Exception {
        return (SwipeRefreshLayout.OnRefreshListener) field(r.getParent(), SwipeRefreshLayout.class, "mListener");
    }

    /**
     * Depth-first search of the view tree; returns the first RecyclerView found, or null if there
     * is none.
     */
    private static RecyclerView list(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = list(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    private static RecomArticleAdapterNew adapter(RecyclerView r) {
        return (RecomArticleAdapterNew) r.getAdapter();
    }

    private static List<ArticleModel> rows(RecyclerView r) {
        return (List) adapter(r).getmArticles();
    }

    /**
     * n counts articles. tap adds getHeaderCount to turn an article index into an adapter
     * position.
     */
    private static RecyclerView loaded(Activity a, final int n) throws Exception {
        final RecyclerView r = list(a.getWindow().getDecorView());
        waitFor(() -> adapter(r).getAdapterItemCount() == n);
        return r;
    }

    private static void tap(RecyclerView r, int i) throws Exception {
        unguard();
        // The row must already be laid out, because findViewHolderForAdapterPosition returns null
        // for a position without a bound holder.
        r.findViewHolderForAdapterPosition(i + adapter(r).getHeaderCount()).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GridView grid(Activity a, final int n) throws Exception {
        final GridView g = (GridView) a.findViewById(R.id.channels_grid);
        waitFor(() -> g.getAdapter().getCount() == n);
        return g;
    }

    private static TextView cell(GridView g, int i) {
        // getView builds a fresh cell, so its text and size reflect the adapter's current data and
        // font setting.
        return (TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.channel_title);
    }

    private static Intent tapCell(Activity a, GridView g, int i) throws Exception {
        unguard();
        // performItemClick with a null view goes straight to the grid's item listener, and the
        // intent it started is then read with next.
        g.performItemClick(null, i, i);
        return next(a);
    }

    private static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    private static Intent channel(String id, String name) {
        return new Intent().putExtra("id", id).putExtra("name", name);
    }

    /**
     * Gives the drawable resource that the view's background was created from, so a test can
     * compare it with an R.drawable id.
     */
    private static int res(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void launcherHasBothTabsAndTitleFollowsScroll() throws Exception {
        NewsPagerActivity a = start(NewsPagerActivity.class, null);
        assertEquals(2, ((ViewPager) a.findViewById(R.id.news_pager)).getAdapter().getCount());
        assertNotNull(a.findViewById(R.id.channels_grid));
        // The first recommended page holds ten articles.
        RecyclerView r = loaded(a, 10);
        View bar = a.findViewById(R.id.news_pager_topbar).findViewById(R.id.common_gift_bar);
        // The title bar starts with no background and gets bg_title7 after a 300-pixel scroll.
        assertNull(bar.getBackground());
        r.scrollBy(0, 300);
        assertEquals(R.drawable.bg_title7, res(bar));
    }

    @Test
    public void recommendedWritesCacheAndNextStartShowsItBeforeTheNetwork() throws Exception {
        loaded(start(NewsPagerActivity.class, null), 10);
        // The cache file sits in the folder of channel 10000 and is named by the MD5 of the list
        // URL. After a load it holds the served article 1004.
        File cache = new File(Config.CHANNELSDATA + "/10000", MD5Lock.getMD5(ApiConfig.GETARTICLE_LIST));
        assertTrue(FileUtils.readFile(cache.getPath()).contains("\"1004\""));
        // Overwriting it with one article makes the cached row easy to recognise on the next
        // start.
        DownloadManager.writeToFile("[{\"id\":\"9\",\"title\":\"缓存\"}]", cache.getPath());
        mServer.stop(); // the start's own network try fails, so the cache shows alone
        // The server is down, so this start shows only the cached article.
        final RecyclerView r = loaded(start(NewsPagerActivity.class, null), 1);
        assertEquals("9", rows(r).get(0).getId());
        mServer = StubServer.start(StubServer.PORT);
        // Once the server is back, two seconds of looper time let the activity load again by
        // itself and replace the cached row with the ten served ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> adapter(r).getAdapterItemCount() == 10);
    }

    @Test
    public void scrollToEndLoadsOlderPageAndPullRefreshReloads() throws Exception {
        final RecyclerView r = loaded(start(NewsPagerActivity.class, null), 10);
        // Scrolling far past the end triggers load-more, which adds seven older articles for 17 in
        // all.
        r.scrollBy(0, 5000);
        waitFor(() -> adapter(r).getAdapterItemCount() == 17);
        List<ArticleModel> all = rows(r);
        // Compares the date strings pair by pair: each row must be strictly older than the one
        // above, so the older page follows the first without repeats.
        for (int i = 1; i < all.size(); i++) {
            assertTrue(all.get(i - 1).getCreateDate().compareTo(all.get(i).getCreateDate()) > 0);
        }
        final SwipeRefreshLayout.OnRefreshListener pull = puller(r);
        // The pull is repeated on every check until the list is back to the first page of ten.
        waitFor(() -> {
            pull.onRefresh();
            return adapter(r).getAdapterItemCount() == 10;
        });
    }

    @Test
    public void failedLoadMoreTimesOutAndCanRunAgain() throws Exception {
        NewsPagerActivity a = start(NewsPagerActivity.class, null);
        final RecyclerView r = loaded(a, 10);
        // The pager's first fragment is the recommended list, and its mStartDownload thread runs
        // the load-more request.
        final Object f = a.getSupportFragmentManager().getFragments().get(0);
        mServer.stop();
        r.scrollBy(0, 5000);
        // Waits for the failed request's thread to end before the server is brought back.
        waitFor(() -> !((Thread) field(f, RecommendFragmentNew.class, "mStartDownload")).isAlive());
        mServer = StubServer.start(StubServer.PORT);
        Thread.sleep(10000); // the app times the request by the wall clock
        // Ten more seconds of looper time run the delayed check that raises the network_instable
        // toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After the toast, the load-more listener is called directly and must bring the list to
        // 17, which shows the timed-out load did not block a new one.
        assertEquals(mContext.getString(R.string.network_instable), toast());
        ((UltimateRecyclerView.OnLoadMoreListener) field(r.getParent().getParent(), UltimateRecyclerView.class,
                "mLoadMoreListener")).loadMore(10, 10);
        waitFor(() -> adapter(r).getAdapterItemCount() == 17);
    }

    @Test
    public void queuedAdsAreMixedIntoThePage() throws Exception {
        // A cached page of ten bare articles with ids 0 to 9.
        StringBuilder page = new StringBuilder("[{\"id\":\"0\"}");
        for (int i = 1; i < 10; i++) page.append(",{\"id\":\"" + i + "\"}");
        DownloadManager.writeToFile(page + "]", Config.CHANNELSDATA + "/10000/" + MD5Lock.getMD5(ApiConfig.GETARTICLE_LIST));
        List<NativeADDataRef> ads = new ArrayList<NativeADDataRef>();
        // Four queued ads, each with a title and an empty second argument.
        for (int i = 0; i < 4; i++) ads.add(new NativeADDataRef("广告" + i, ""));
        NativeAD.queueAds(ads);
        mServer.stop(); // only the cached page arrives
        // The ten cached articles plus two ads make twelve rows; the ads land at rows 5 and 11 and
        // are the second and third ads of the queue.
        List<ArticleModel> rows = rows(loaded(start(NewsPagerActivity.class, null), 12));
        assertEquals("广告1", rows.get(5).getTitle());
        assertEquals("广告2", rows.get(11).getTitle());
        mServer = StubServer.start(StubServer.PORT);
    }

    @Test
    public void tapOpensDetailCountsReadAndChannel34OpensViewerAtItsIndex() throws Exception {
        data().getJSONArray("articles").getJSONObject(7).put("author", "新华网"); // 1008
        // External storage is marked mounted because the content cache checked below lives there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NewsPagerActivity a = start(NewsPagerActivity.class, null);
        RecyclerView r = loaded(a, 10);
        tap(r, 0);
        ArticleDetailActivity d = start(ArticleDetailActivity.class, next(a));
        assertTrue(shadowOf((WebView) d.findViewById(R.id.news_detail_web)).getLastLoadedUrl().endsWith("id=1004"));
        // Opening the detail reports one read of 1004 to the server in the background, so the test
        // waits for it.
        waitFor(() -> reads("1004") == 1);
        tap(r, 1); // 新华网 pages open through ApiConfig.loadUrl, with an empty content file
        assertTrue(next(a).getStringExtra(ApiConfig.EXTRA_URL).endsWith("id=1008"));
        // The content file is in the cache folder of channel 43 and is named by the MD5 of the
        // article id.
        assertNotNull(FileUtils.isExist(Config.CHANNELSCACHE_CONTENT + "/43", MD5Lock.getMD5("1008")));
        waitFor(() -> reads("1008") == 1);
        tap(r, 2); // 1016, the first channel 34 article of the list
        Intent i = next(a);
        // The viewer opens at index 0 of the three channel 34 articles in the list.
        assertEquals(0, i.getIntExtra("index", -1));
        assertEquals(3, i.getParcelableArrayListExtra("articles").size());
        ArtileDetailForMediaTypeActivity m = start(ArtileDetailForMediaTypeActivity.class, i);
        assertEquals("冬天的第一场雪", text(m, R.id.news_media_title));
        click(m, R.id.news_media_next);
        assertEquals("海边的日落", text(m, R.id.news_media_title));
        // Both articles shown in the viewer, the opened one and the next one, count as read.
        waitFor(() -> reads("1016") == 1 && reads("1013") == 1);
    }

    @Test
    public void offlineWithNothingCachedShowsNoNetworkView() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        NewsPagerActivity a = start(NewsPagerActivity.class, null);
        // With no network and empty cache folders, the no_network view is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_network).getVisibility());
    }

    @Test
    public void channelGridStoresServerChannelsThenShowsTheStore() throws Exception {
        // Five cells: the four server channels followed by an add cell.
        GridView g = grid(start(NewsPagerActivity.class, null), 5);
        assertEquals("养生", cell(g, 0).getText().toString());
        assertEquals("添加频道", cell(g, 4).getText().toString());
        List<ChannelModel> stored = ChannelManager.getInstance(mContext).getChannelList();
        // The four server channels are also stored, without the add cell.
        assertEquals(4, stored.size());
        ChannelManager.getInstance(mContext).deleteOneChannel(stored.get(0));
        // After the first stored channel is deleted, a new start builds the grid from the store,
        // so it has four cells and begins with the next channel.
        g = grid(start(NewsPagerActivity.class, null), 4);
        assertEquals("趣图", cell(g, 0).getText().toString());
    }

    @Test
    public void channelCellsOpenArticlesCnrLiveAddAndSettings() throws Exception {
        // With the fourth channel renamed, its cell starts an intent carrying a fixed EXTRA_URL
        // instead of a channel page.
        data().getJSONArray("channels").getJSONObject(3).put("name", "直播");
        NewsPagerActivity a = start(NewsPagerActivity.class, null);
        GridView g = grid(a, 5);
        // Cell 0 opens ArticleActivityNew with the channel's id and name as extras.
        Intent i = tapCell(a, g, 0);
        assertEquals(ArticleActivityNew.class.getName(), cls(i));
        assertEquals("43", i.getStringExtra("id"));
        assertEquals("养生", i.getStringExtra("name"));
        // The third cell opens CNRLiveMain, and the last cell, the add cell, opens
        // ChannelListMain.
        assertEquals(CNRLiveMain.class.getName(), cls(tapCell(a, g, 2)));
        assertEquals("http://m.weibo.cn/pubs/radio", tapCell(a, g, 3).getStringExtra(ApiConfig.EXTRA_URL));
        assertEquals(ChannelListMain.class.getName(), cls(tapCell(a, g, 4)));
        // The operation button in the pager's top bar opens SetActivity.
        a.findViewById(R.id.pager_topbar).findViewById(R.id.common_gift_operation).performClick();
        assertEquals(SetActivity.class.getName(), cls(next(a)));
    }

    @Test
    public void subscribeTogglesStoreAndButtonAndTheGridFollows() throws Exception {
        // The controller keeps the pager activity, so it can be paused and resumed after the list
        // closes.
        ActivityController<NewsPagerActivity> c = Robolectric.buildActivity(NewsPagerActivity.class).setup();
        grid(c.get(), 5);
        ChannelListMain l = start(ChannelListMain.class, null);
        final ListView lv = (ListView) l.findViewById(R.id.news_channel_list);
        waitFor(() -> lv.getAdapter().getCount() == 4);
        ChannelModel first = (ChannelModel) lv.getAdapter().getItem(0);
        Button b = (Button) lv.getAdapter().getView(0, null, lv).findViewById(R.id.subscribe);
        // A subscribed channel's button shows icon_added_channel. Each click flips both the stored
        // subscription and the drawable.
        assertEquals(R.drawable.icon_added_channel, res(b));
        b.performClick();
        assertFalse(ChannelManager.getInstance(mContext).isSubscriped(first));
        assertEquals(R.drawable.icon_add_channel, res(b));
        b.performClick();
        assertTrue(ChannelManager.getInstance(mContext).isSubscriped(first));
        assertEquals(R.drawable.icon_added_channel, res(b));
        // Unsubscribing row 3 as well leaves three stored channels, so after resume the grid has
        // three channel cells plus the add cell.
        lv.getAdapter().getView(3, null, lv).findViewById(R.id.subscribe).performClick();
        l.finish();
        // Pause and resume make the pager rebuild its grid from the store.
        c.pause().resume();
        GridView g = grid(c.get(), 4);
        assertEquals("中国之声", cell(g, 2).getText().toString());
    }

    @Test
    public void channelArticlesCacheFirstThenNetworkMoreTapAndChannel34() throws Exception {
        JSONArray all = data().getJSONArray("articles");
        // Five older channel 43 articles, ids 900 to 904, give the channel a further page to load.
        for (int i = 0; i < 5; i++) {
            all.put(new JSONObject().put("id", "90" + i).put("channelId", "43").put("title", "旧文").put("author", "")
                    .put("articleLogo", "").put("createDate", "2016-11-0" + (i + 1) + " 08:00:00").put("summary", ""));
        }
        // A cached one-article list for channel 43 is shown before the network answers.
        NewsSharedPreference.getInstance(mContext).saveNewsList("43", "[{\"id\":\"9\",\"title\":\"缓存\"}]");
        ArticleActivityNew a = start(ArticleActivityNew.class, channel("43", "养生"));
        final RecyclerView r = loaded(a, 1);
        // Two seconds of looper time let the network load replace the cached row with ten
        // articles, which are then saved as the new cache.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> adapter(r).getAdapterItemCount() == 10);
        assertTrue(NewsSharedPreference.getInstance(mContext).getNewsList("43").contains("\"1004\""));
        // Scrolling to the end adds three rows for 13 in all; the last one, index 12, is article
        // 900.
        r.scrollBy(0, 5000);
        waitFor(() -> adapter(r).getAdapterItemCount() == 13);
        r.scrollBy(0, 5000);
        tap(r, 12);
        // A plain channel opens its detail with the article itself as a parcelable extra.
        assertEquals("900", ((ArticleModel) next(a).getParcelableExtra("article")).getId());
        waitFor(() -> reads("900") == 1);
        final SwipeRefreshLayout.OnRefreshListener pull = puller(r);
        waitFor(() -> {
            pull.onRefresh();
            return adapter(r).getAdapterItemCount() == 10;
        });

        // Channel 34's list opens the media viewer at the tapped index and passes all nine
        // articles of the list.
        ArticleActivityNew b = start(ArticleActivityNew.class, channel("34", "趣图"));
        tap(loaded(b, 9), 1);
        Intent i = next(b);
        assertEquals(ArtileDetailForMediaTypeActivity.class.getName(), cls(i));
        assertEquals(1, i.getIntExtra("index", -1));
        assertEquals(9, i.getParcelableArrayListExtra("articles").size());
    }

    @Test
    public void chosenFontSizeIsStoredAndUsedByGridAndList() throws Exception {
        SetActivity s = start(SetActivity.class, null);
        ((RadioGroup) s.findViewById(R.id.news_font_group)).getChildAt(3).performClick();
        int px = FontManagerImpl.getInstance(mContext).getGeneralSizeNewsCenter(7);
        assertEquals(px, PreferenceUtils.getInstance(mContext).getInt("fontsize", 0));
        NewsPagerActivity a = start(NewsPagerActivity.class, null);
        RecyclerView r = loaded(a, 10);
        // Adapter position 1 is the first article after the header row.
        TextView title = (TextView) r.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.article_titleBig);
        assertEquals(px, title.getTextSize(), 0);
        // The grid cells use the same stored size as the list titles.
        assertEquals(px, cell(grid(a, 5), 0).getTextSize(), 0);
    }
}
