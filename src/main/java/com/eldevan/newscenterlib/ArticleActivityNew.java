/*
 * Shows one channel's article list, chosen by the "id" and "name" extras, in a pull-to-refresh
 * recycler list that can also load older pages. On start it shows the list cached for the channel
 * at once and fetches fresh articles two seconds later; with no cache it fetches right away. Each
 * fetch runs on its own worker thread through updateNewsData. The worker hands the response to
 * DownloadManager.parseNewsList together with mHandler, and the result reaches the main thread as
 * messages handled in mHandler's switch. Native ads are loaded on start, and as each batch is
 * shown up to two of them are mixed in as article entries. A delayed timeout message cancels a
 * pull-down or load-more that stalls for ten seconds.
 */
package com.eldevan.newscenterlib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.common.model.ArticleModel;
import com.eldevan.common.model.BaseModel;
import com.eldevan.common.network.HttpUtilities;
import com.eldevan.common.utils.ResponseJson;
import com.eldevan.common.widget.GiftTitleBarView;
import com.eldevan.common.widget.RuyiToast;
import com.eldevan.newscenterlib.cache.NewsSharedPreference;
import com.eldevan.newscenterlib.model.BodyModel;
import com.eldevan.newscenterlib.network.DownloadManager;
import com.eldevan.newscenterlib.network.NetStateUtils;
import com.eldevan.newscenterlib.network.NetworkUtils;
import com.eldevan.newscenterlib.network.NewsUtils;
import com.eldevan.newscenterlib.utils.DateUtil;
import com.eldevan.newscenterlib.utils.PreferenceUtils;
import com.eldevan.newscenterlib.widget.ArticleListView;
import com.eldevan.newscenterlib.widget.NewsNoNetwork;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Also listens for connectivity changes through NetStateUtils, so it can switch between the full
 * no-network view and the smaller error banner.
 */
public class ArticleActivityNew extends BaseActivity implements
        NetStateUtils.OnNetStateChangeListener {

    /**
     * Full-screen no-network view, shown only while the list is empty. Tapping it opens the system
     * settings screen.
     */
    private View mNonetworkView;
    /**
     * 跳转的模块页面的id
     */
    private String mChannelID;
    /**
     * 跳转的模块页面的名称
     */
    private String mChannelName;
    /**
     * 刷新动画的view
     */
    private RelativeLayout mRefreshLayout;

    /**
     * Parse target shared by the cache reader and the network parser; its getList() supplies each
     * batch that the handler shows.
     */
    private BodyModel mBodyModel = null;
    /**
     * 文章的集成类
     */
    private List<BaseModel> mArticles = null;

    /**
     * True once a non-empty article list has been shown from the cache or from a pull-down. It
     * then keeps getArticleWithNetwork from hiding the no-network view when the device goes
     * offline.
     */
    private boolean isCache = false;
    /**
     * 是否为下拉刷新（否则为加载更多）
     */
    private boolean isPullDown = true;
    /**
     * Paging cursor for load-more: the create date of the last listed article, or CREATE_DATE when
     * the list is empty.
     */
    private String mCreateDate = CREATE_DATE;
    /**
     * 从缓存中获取到的文章列表
     */
    public String mCachedJsonStr = null;
    /**
     * Only the first network response is compared with mCachedJsonStr. updateNewsData clears this
     * flag after that response.
     */
    public boolean bIsFirstLoad = true;

    /**
     * List obtained from the adapter in onLoadMore; after a load-more succeeds, mArticles is
     * refilled from it.
     */
    private List<BaseModel> mTempModels;
    /**
     * Copy of the articles read from the cache, which deleteCacheRunn passes to
     * DownloadManager.deleteCache.
     */
    private List<BaseModel> mTempBaseModels;

    /**
     * 网络检测
     */
    private NetStateUtils mNetStateChangeUtils;

    /**
     * Time of the last download start or server response. CHECK_TIME_OUT measures its ten seconds
     * from here, so any response that updates it cancels the timeout toast.
     */
    private long mTimeMillis;

    private Context mContext;

    /**
     * The steps run in order: the top bar needs mChannelName, and refreshUI needs the views, lists
     * and handler targets built by initView. getExtras() is not checked, so the activity needs an
     * intent with extras and an "id" string; otherwise onCreate throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.article_activity_new);
        mChannelID = getIntent().getExtras().getString("id");
        mChannelName = getIntent().getExtras().getString("name");

        // The third-channel flag picks the media detail screen on click and sends "1" rather than
        // "0" in each list request.
        if (mChannelID.equals(YOUSHENG_CHANNEL_ID)) {
            mIsThirdChannel = true;
        }

        setTopBar();
        initView();
        initGDTNativeAd();
        loadGuangdiantongAds();
        refreshUI();
    }

    /**
     * Asks for 30 native ads only when the network is up. The ads arrive later through onADLoaded,
     * so batches shown before then get no ads.
     */
    protected void loadGuangdiantongAds() {
        if (HttpUtilities.isNetworkConnected(mContext)) {
            int count = 30;
            try {
                gdtnativead.loadAD(count);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Copies the shared last-refresh time into ArticleListView, so it shows the latest refresh
        // recorded by either screen.
        ArticleListView.refreshTime = NewsPagerActivity.refreshCommonArticleTime;
    }

    /**
     * Shows the small error banner only when offline and the full no-network view is hidden, so
     * the two are never shown together.
     */
    private void updateNetHintUI(boolean isConn) {
        // 判断网络，显示网络错误的界面提示
        if (isConn || mNonetworkView.getVisibility() == View.VISIBLE) {
            mError.setVisibility(View.GONE);
        } else {
            mError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Delayed work is dropped. Handler cases and deleteCacheRunn check mArticles for null, so
        // work posted after this point skips the list.
        mArticles = null;
        mHandler.removeCallbacksAndMessages(null);
        // Unregisters the receiver set up in initView. mNetStateChangeUtils is created there
        // unconditionally, so it is never null at this point.
        mNetStateChangeUtils.unregisterReceiver();
        super.onDestroy();
    }

    /**
     * Error banner toggled by updateNetHintUI and hidden whenever the full no-network view is
     * shown.
     */
    private NewsNoNetwork mError;
    private RecomArticleAdapterNew mArticleAdapter;
    private UltimateRecyclerView mArticleListView;

    /**
     * Builds every view, list and listener. The lists must exist before any handler message or
     * click uses them.
     */
    private void initView() {
        mError = (NewsNoNetwork) findViewById(R.id.articles_network_error);

        mRefreshLayout = (RelativeLayout) findViewById(R.id.refresh_progress);
        mNonetworkView = findViewById(R.id.no_network);
        mNonetworkView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.settings.SETTINGS");
                startActivity(intent);
            }
        });
        // 判断网络，注册网络变化的监听
        mNetStateChangeUtils = NetStateUtils.newInstance(this);
        // Network changes are then delivered to netStateChange, which updates the error banner.
        mNetStateChangeUtils.setOnNetStateChangeListener(this);

        // 设置progerss
        NewsPagerActivity.setProgerss(ArticleActivityNew.this, mRefreshLayout);

        mBodyModel = new BodyModel();

        mArticles = new ArrayList<BaseModel>();

        mTempBaseModels = new ArrayList<BaseModel>();
        mTempModels = new ArrayList<BaseModel>();

        mArticleListView = (UltimateRecyclerView) findViewById(R.id.articles);

        linearLayoutManager = new LinearLayoutManager(this);

        mArticleListView.setLayoutManager(linearLayoutManager);

        // The click handler indexes mArticles, not the adapter. Any exception in it is logged and
        // otherwise ignored.
        mArticleAdapter = new RecomArticleAdapterNew(ArticleActivityNew.this, new RecomArticleAdapterNew.OnAdapterItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                try {

                    // Positions outside mArticles are ignored, so a click on a row that mArticles
                    // does not hold does nothing.
                    if (position >= 0 && position < mArticles.size()) {
                        TextView title = (TextView) itemView
                                .findViewById(R.id.article_title);
                        TextView titleBig = (TextView) itemView
                                .findViewById(R.id.article_titleBig);
                        title.setTextColor(getResources().getColor(
                                R.color.news_have_read));
                        titleBig.setTextColor(getResources().getColor(
                                R.color.news_have_read));
                        // Each clicked title is recoloured to the read colour before the screen
                        // opens.
                        ArticleModel model = (ArticleModel) mArticles
                                .get(position);
                        // Third-channel articles open the media detail screen with the whole list
                        // and the clicked index. The cast to ArrayList throws if mArticles is any
                        // other List type; that exception is caught below.
                        if (mIsThirdChannel) {
                            Intent intent = new Intent(
                                    ArticleActivityNew.this,
                                    ArtileDetailForMediaTypeActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("article", model);
                            bundle.putInt("index", position);
                            bundle.putParcelableArrayList(
                                    "articles",
                                    (ArrayList) mArticles);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            // Links on the three listed hosts open through ApiConfig.loadUrl; all
                            // other links open ArticleDetailActivity with the article parcelled.
                            if (model != null && (model.getLink().contains("gift.example") || model.getLink().contains("iphone.myzaker.com") || model.getLink().contains("mp.weixin"))) {
                                String imgurl;
                                // A logo starting with "http" is used as is; any other value is
                                // treated as a relative name and prefixed with the upload path.
                                if (model.getArticleLogo().startsWith("http")) {
                                    imgurl = model.getArticleLogo();
                                } else {
                                    imgurl = "http://news.example/public/Uploads/" + model.getArticleLogo();
                                }
                                ApiConfig.loadUrl(ArticleActivityNew.this, getString(R.string.detail), model.getLink(), model.getId(),
                                        imgurl, false, true);
                            } else {
                                Intent intent = new Intent(
                                        ArticleActivityNew.this,
                                        ArticleDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("article", model);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                            // Read counts are reported only for non-third channels, and only while
                            // connected.
                            if (NetworkUtils.isConnected(ArticleActivityNew.this))
                                readArticle(ArticleActivityNew.this, model);
                        }
                    }
                } catch (Exception e) {
                    Log.e("family", e.toString());
                }
            }
        });

        mArticleListView.setAdapter(mArticleAdapter);
        mArticleListView.setHasFixedSize(false);
        // Load-more is driven by the OnLoadMoreListener set below, which calls onLoadMore.
        mArticleListView.enableLoadmore();
        mArticleAdapter.setCustomLoadMoreView(null);

        // enable header refresher
        //开启下拉刷新
        mArticleListView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
                // The spinner is stopped and the list scrolled to the top one second after the
                // pull, whether or not the download has finished by then.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //结束刷新动画并回到顶部
                        mArticleListView.setRefreshing(false);
                        linearLayoutManager.scrollToPosition(0);
                    }
                }, 1000);
            }
        });
        //设置加载更多监听
        mArticleListView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                onLoadMore();
            }
        });
        mArticleListView.hideDefaultFloatingActionButton();//隐藏默认的悬浮按钮
    }

    /**
     * Reports the read on a new thread so the network call in NewsUtils.readCount stays off the
     * main thread.
     */
    private void readArticle(final Context ctx, final ArticleModel article) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NewsUtils.readCount(ctx, article.getId(), article.getChannelId());
            }
        }).start();
    }

    /**
     * Empty or missing cache goes straight to the network; otherwise the cache is parsed first,
     * and SHOW_NEWS_CACHE schedules the network fetch.
     */
    @Override
    public void refreshUI() {
        //从缓存中获取数据
        mCachedJsonStr = NewsSharedPreference.getInstance(ArticleActivityNew.this).getNewsList(mChannelID);

        if (mCachedJsonStr == null || mCachedJsonStr.length() == 0) {
            getArticleWithNetwork();
        } else {
            getNewsFromCache(mCachedJsonStr);
        }

    }

    /**
     * Starts a pull-down download with mPullTopToBottomR unless one is still running. Unlike
     * refresh, it neither sets isPullDown nor schedules CHECK_TIME_OUT. The return value is always
     * true.
     */
    private boolean getArticleWithNetwork() {
        boolean isConn = NetworkUtils.isConnected(ArticleActivityNew.this);
        if (isConn) {
            if (null == mStartDownload || !mStartDownload.isAlive()) {
                mStartDownload = new Thread(mPullTopToBottomR);
                mStartDownload.start();
            }
        } else {
            // Offline, the refresh animation is hidden; which placeholder shows depends on whether
            // the adapter already holds items.
            onStopPullDown();
            mRefreshLayout.setVisibility(View.GONE);

            // ListView的数量为0，显示网络错误界面
            if (mArticleAdapter == null || mArticleAdapter.getAdapterItemCount() == 0) {
                // An empty list offline shows the full no-network view and hides the smaller
                // banner.
                mNonetworkView.setVisibility(View.VISIBLE);
                mError.setVisibility(View.GONE);
            } else if (!isCache) {
                // Offline with items, but none shown from the cache or a pull-down, the full
                // no-network view is hidden.
                mNonetworkView.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * 从缓存中获取列表
     */
    private void getNewsFromCache(final String cachedNewsList) {
        // Parsing runs on a worker thread, and only a handler message touches the views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //将JSONArray中的数据解析出来
                    mBodyModel.fillWithJSONArray(
                            new JSONArray(cachedNewsList),
                            ArticleModel.class);
                    // mArticles is replaced from this worker thread, before SHOW_NEWS_CACHE is
                    // handled on the main thread.
                    mArticles = mBodyModel.getList();
                    isCache = mArticles.size() > 0;
                    Collections.sort(mArticles);

                    // The sorted cache is copied for deleteCacheRunn, which runs after a later
                    // successful fetch.
                    mTempBaseModels.clear();
                    mTempBaseModels.addAll(mArticles);
                    mHandler.sendEmptyMessage(SHOW_NEWS_CACHE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A cache that is not valid JSON falls back to a network fetch on the main
                    // thread.
                    mHandler.sendEmptyMessage(GET_ARTICLE_NETWORK);
                }

            }
        }).start();
    }

    private void setTopBar() {
        // 标题部分
        // 设置模块标题
        GiftTitleBarView mTopbar = (GiftTitleBarView) findViewById(R.id.articleTopbar);
        mTopbar.setTitleMidText(mChannelName);
        mTopbar.setTitleMidTextColor(getResources().getColor(R.color.black));
        // The operation button is hidden, and its click callback below does nothing; only the back
        // button acts, closing the activity.
        mTopbar.setTitleOperationShow(false);
        mTopbar.setTitleBackground(R.color.common_color_tint_white, true);
        mTopbar.setTitleBackImageRes(R.drawable.happy_title_back_normal);
        mTopbar.setTitleOperaImageRes(R.drawable.reader_icon_information_pressed);
        mTopbar.setOnTitleListener(new GiftTitleBarView.OnTitleListener() {

            @Override
            public void onTitleOperationClickListener() {
            }

            @Override
            public void onTitleBackClickListener() {
                ArticleActivityNew.this.finish();
            }
        });
    }

    /**
     * These codes are switch case labels in mHandler, so the inherited constants must be
     * compile-time constants with distinct values.
     */
    private static final int GET_ARTICLE_NETWORK = PARSE_FAILED;
    private static final int SHOW_NEWS_CACHE = READFILEED;
    /**
     * Set in onCreate for the YOUSHENG_CHANNEL_ID channel.
     */
    boolean mIsThirdChannel = false;
    private static final int GET_ARTICLE_SUCCESS = DOWNLOAD_ARTICLEJSON;

    /**
     * 加载文章失败
     */
    private static final int GET_ARTICLE_FAIL = DOWNLOAD_FAIL;

    /**
     * Also used by the refresh callback to scroll back to the first row.
     */
    LinearLayoutManager linearLayoutManager;

    /**
     * 检测刷新的超时
     */
    private static final int CHECK_TIME_OUT = LISTVIEW_DOWNLOAD;
    /**
     * Runs on the main looper, so worker threads reach the views only through the messages below.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent when the cache fails to parse.
                case GET_ARTICLE_NETWORK:
                    getArticleWithNetwork();
                    break;
                // Shows the cached batch, then always schedules a network pull-down two seconds
                // later.
                case SHOW_NEWS_CACHE: {

                    mRefreshLayout.setVisibility(View.GONE);
                    mNonetworkView.setVisibility(View.GONE);

                    if (mArticles != null) {
                        // Without loaded ads, or with an empty batch, the batch is shown
                        // unchanged.
                        if (mGuangdiantongAdsList.size() == 0 || mBodyModel.getList().size() < 1) {
                            mArticleAdapter.updateArticles(mBodyModel.getList(), false);
                        } else {
                            // The ad index grows by one for every ten articles, counting both this
                            // batch and what the adapter already holds.
                            int mAdapterItemCount = mArticleAdapter.getAdapterItemCount();
                            List<BaseModel> mArticlesNews = mBodyModel.getList();
                            // Example: 10 cached articles and an empty adapter give count = 1;
                            // with 30 ads, the middle ad is index 1 and the last ad is index 28.
                            int count = (mArticlesNews.size() + mAdapterItemCount) / 10;
                            if (count < mGuangdiantongAdsList.size()) {
                                NativeADDataRef middleAd = mGuangdiantongAdsList.get(count);
                                // Ads are taken from both ends of the list, so a page's two ads
                                // differ while count stays below half the ad count.
                                int index = mGuangdiantongAdsList.size() - 1 - count;
                                NativeADDataRef lastAd = mGuangdiantongAdsList.get(index);

                                ArticleModel middleAdEntry = new ArticleModel();
                                middleAdEntry.setArticleLogo(middleAd.getIconUrl());
                                middleAdEntry.setTitle(middleAd.getDesc());
                                middleAdEntry.adRef = middleAd;
                                // In the example, the middle ad goes in at position 5 of the 10
                                // articles and the last ad is appended, giving 12 entries.
                                mArticlesNews.add(mArticlesNews.size() / 2, middleAdEntry);

                                ArticleModel lastAdEntry = new ArticleModel();
                                lastAdEntry.setArticleLogo(lastAd.getIconUrl());
                                lastAdEntry.setTitle(lastAd.getDesc());
                                lastAdEntry.adRef = lastAd;
                                mArticlesNews.add(lastAdEntry);
                            }

                            mArticleAdapter.updateArticles(mArticlesNews, false);
                            // On this path a second delayed fetch is posted alongside the one
                            // below; the alive check in getArticleWithNetwork skips a start only
                            // while the first download is still running.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getArticleWithNetwork();
                                }
                            }, 2000);
                        }

                        // Runs only when mArticles is not null. After onDestroy nulls it, a late
                        // cache message changes nothing.
                        mArticleAdapter.notifyDataSetChanged();
                        //2s后从网络拉取数据
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getArticleWithNetwork();
                            }
                        }, 2000);
                    }
                    break;
                }
                // Handles a successful parse of a non-empty response; mHandler was handed to
                // DownloadManager.parseNewsList.
                case GET_ARTICLE_SUCCESS: {
                    // Refreshing mTimeMillis keeps a pending CHECK_TIME_OUT quiet: a start at 0 s
                    // and a response at 3 s leave a gap of 7 s at the 10 s check.
                    mTimeMillis = System.currentTimeMillis();
                    // Reads the isPullDown field set by refresh or onLoadMore, not the flag passed
                    // to parseNewsList.
                    if (isPullDown) {
                        // Pull-down replaces the whole list, but only when the new batch is not
                        // empty.
                        mArticles = mBodyModel.getList();
                        if (mArticles.size() > 0) {
                            isCache = true;
                            Collections.sort(mArticles);
                            mRefreshLayout.setVisibility(View.GONE);
                            mNonetworkView.setVisibility(View.GONE);
                            mArticleAdapter.updateArticles(mArticles, false);
                            mArticleAdapter.notifyDataSetChanged();
                        }
                    } else {


                        // Load-more appends the batch, with ads mixed in by the same index rule
                        // used for the cache.
                        if (mGuangdiantongAdsList.size() == 0 || mBodyModel.getList().size() < 1) {
                            mArticleAdapter.updateArticles(mBodyModel.getList(), true);
                        } else {
                            int mAdapterItemCount = mArticleAdapter.getAdapterItemCount();
                            List<BaseModel> mArticlesNews = mBodyModel.getList();
                            // Example: 10 new articles after 20 in the adapter give count = 3, so
                            // ad indexes 3 and size-4 are used.
                            int count = (mArticlesNews.size() + mAdapterItemCount) / 10;
                            if (count < mGuangdiantongAdsList.size()) {
                                NativeADDataRef middleAd = mGuangdiantongAdsList.get(count);
                                int index = mGuangdiantongAdsList.size() - 1 - count;
                                NativeADDataRef lastAd = mGuangdiantongAdsList.get(index);

                                ArticleModel middleAdEntry = new ArticleModel();
                                middleAdEntry.setArticleLogo(middleAd.getIconUrl());
                                middleAdEntry.setTitle(middleAd.getDesc());
                                middleAdEntry.adRef = middleAd;
                                mArticlesNews.add(mArticlesNews.size() / 2, middleAdEntry);

                                ArticleModel lastAdEntry = new ArticleModel();
                                lastAdEntry.setArticleLogo(lastAd.getIconUrl());
                                lastAdEntry.setTitle(lastAd.getDesc());
                                lastAdEntry.adRef = lastAd;
                                mArticlesNews.add(lastAdEntry);
                            }

                            mArticleAdapter.updateArticles(mArticlesNews, true);
                        }

                        // Once destroyed, mArticles is null, so the refresh time is neither saved
                        // nor published and no cleanup starts.
                        if (mArticles == null)
                            break;
                        // After a load-more, mArticles is refilled from the adapter list captured
                        // in onLoadMore.
                        mArticles.clear();
                        mArticles.addAll(mTempModels);
                        mArticleAdapter.notifyDataSetChanged();
                    }

                    // The refresh time is saved to preferences and published to both static
                    // holders, so other screens show the same time.
                    String refreshTime = DateUtil.parseDate(new Date());
                    PreferenceUtils.getInstance(ArticleActivityNew.this).putString("article_time", refreshTime);


                    onStopPullDown();
                    NewsPagerActivity.refreshCommonArticleTime = refreshTime;
                    ArticleListView.refreshTime = refreshTime;
                    //开启删除缓存的线程
                    if (mStartDelete == null || !mStartDelete.isAlive()) {
                        // Cache cleanup runs on its own thread, and only one cleanup runs at a
                        // time.
                        mStartDelete = new Thread(deleteCacheRunn);
                        mStartDelete.start();
                    }
                }
                break;
                // Sent when the list request returns nothing. Both overlays are hidden and the
                // existing list stays.
                case GET_ARTICLE_FAIL: {
                    // 刷新失败
                    mRefreshLayout.setVisibility(View.GONE);
                    mNonetworkView.setVisibility(View.GONE);
                    onStopPullDown();
                }
                break;
                // Fires ten seconds after refresh or onLoadMore starts a download. It acts only if
                // nothing has updated mTimeMillis since.
                case CHECK_TIME_OUT: {
                    // Example: start at 0 s with no response: the check at 10 s finds 10 000 ms
                    // elapsed, shows the toast and interrupts a download that is still running.
                    if (System.currentTimeMillis() - mTimeMillis >= 10 * 1000) {
                        RuyiToast.show(ArticleActivityNew.this, R.string.network_instable);
                        onStopPullDown();
                        try {
                            if (mStartDownload != null && mStartDownload.isAlive()) {
                                // isPullDown and mTimeMillis are reset before the stalled thread
                                // is interrupted. The next load then defaults to pull-down, and any
                                // further check waits another 10 s.
                                isPullDown = true;
                                mTimeMillis = System.currentTimeMillis();
                                mStartDownload.interrupt();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

                // The server had nothing new, or the first response matched the cache. Updating
                // the time keeps the timeout toast from showing.
                case RESULT_SUCCESS_ZERO:{
                    mTimeMillis = System.currentTimeMillis();
                    onStopPullDown();
                }
                break;

            }
        }
    };


    /**
     * Pull-down always requests from CREATE_DATE, the newest end of the list.
     */
    Runnable mPullTopToBottomR = new Runnable() {
        @Override
        public void run() {
            updateNewsData(true, CREATE_DATE);
        }
    };
    /**
     * 获取更多的旧文章
     */
    Runnable mGetMoreOldNewsR = new Runnable() {
        @Override
        public void run() {
            // Requests articles older than the mCreateDate cursor set in onLoadMore.
            updateNewsData(false, mCreateDate);
        }
    };

    /**
     * Runs after each successful fetch. With 20 or more articles shown, it asks DownloadManager to
     * delete cached entries against the cached copy, keyed by the id of the last article.
     */
    Runnable deleteCacheRunn = new Runnable() {
        @Override
        public void run() {

            // Fewer than 20 articles, or a destroyed activity, leaves the cache untouched.
            if (mArticles == null || mArticles.size() < 20) {
                return;
            }
            // The last entry is cast to ArticleModel; ad entries are ArticleModel instances too,
            // so the cast holds for them.
            int size = mArticles.size();
            // 文章达到20条时，删除最后一条之后的缓存
            ArticleModel entity = (ArticleModel) mArticles.get(size - 1);
            DownloadManager.deleteCache(mTempBaseModels, entity.getId());
        }
    };
    /**
     * Cache cleanup thread; it is replaced only when not alive.
     */
    private Thread mStartDelete;
    /**
     * The single download thread: a new fetch starts only when this thread is null or finished.
     */
    private Thread mStartDownload;


    /**
     * Runs on the download thread. It fetches one page of 10 articles and hands the result to
     * mHandler, either through DownloadManager.parseNewsList or as a direct message.
     */
    private void updateNewsData(boolean isPullDown, String createDate) {
        // mIsThirdChannel selects "1" or "0" for the request; createDate is CREATE_DATE for
        // pull-down or the paging cursor for load-more.
        ResponseJson artRJ = NewsUtils.getArticleList(ArticleActivityNew.this, "388", mChannelID, mIsThirdChannel ? "1" : "0", createDate, 10);
        // A null response means the request failed and is reported as GET_ARTICLE_FAIL.
        if (artRJ != null) {
            // With a result other than 1 or 0 no message is sent, so only CHECK_TIME_OUT, when
            // scheduled, ends the wait.
            if (artRJ.head.result == 1) {
                // The first response is skipped when it equals the cached string, and then counts
                // as no update.
                if (!bIsFirstLoad || mCachedJsonStr == null || !mCachedJsonStr.equals(artRJ.body.toString()))// 首次加载且与缓存相同时不再解析
                {
                    if (bIsFirstLoad) {
                        bIsFirstLoad = false;
                    }
                    DownloadManager.parseNewsList(ArticleActivityNew.this, artRJ.body.toString(), mBodyModel,
                            mHandler, mChannelID, isPullDown);
                } else {
                    // A first response equal to the cache is not parsed again; it counts as no
                    // update and ends the wait.
                    bIsFirstLoad = false;
                    mHandler.sendEmptyMessage(RESULT_SUCCESS_ZERO);
                }
            } else if (artRJ.head.result == 0) {
                // 没有文章更新
                mHandler.sendEmptyMessage(RESULT_SUCCESS_ZERO);
            }
        } else {
            // 请求失败
            mHandler.sendEmptyMessage(GET_ARTICLE_FAIL);
        }
    }

    /**
     * Reported when the server has nothing new, or when the first response matches the cache.
     */
    private static final int RESULT_SUCCESS_ZERO = NODATA_LOAD_MORE;

    /**
     * Pull-down entry point. It needs a network connection and no download in progress; a pull
     * during a running download is ignored.
     */
    private void refresh() {
        boolean isConn = NetworkUtils
                .isConnected(ArticleActivityNew.this);
        if (isConn) {
            if (null == mStartDownload || !mStartDownload.isAlive()) {
                isPullDown = true;
                mStartDownload = new Thread(mPullTopToBottomR);
                mStartDownload.start();
                // The timestamp and the delayed CHECK_TIME_OUT together arm the ten-second timeout
                // for this download.
                mTimeMillis = System.currentTimeMillis();
                mHandler.sendEmptyMessageDelayed(CHECK_TIME_OUT, 10 * 1000);
            }
        } else {
            // Offline pulls only show a toast; the spinner is stopped by the delayed runnable in
            // onRefresh.
            onStopPullDown();
            RuyiToast.show(
                    ArticleActivityNew.this,
                    R.string.refresh_fail);
        }
    }

    /**
     * Load-more entry point. It sets the paging cursor from the adapter's last item, then starts a
     * download unless one is running.
     */
    private void onLoadMore() {

        boolean isConn = NetworkUtils
                .isConnected(ArticleActivityNew.this);
        if (isConn) {

            try {
                // The adapter's current list is kept in mTempModels; GET_ARTICLE_SUCCESS later
                // refills mArticles from it.
                mTempModels = mArticleAdapter.getmArticles();
                if (mTempModels != null && mTempModels.size() > 0) {
                    // The last item's create date becomes the cursor for the next page.
                    mCreateDate = ((ArticleModel) mTempModels
                            .get(mTempModels.size() - 1))
                            .getCreateDate();
                    // With a null date and more than two items, the second-to-last date is used
                    // instead; with one or two items the cursor stays null.
                    if (mCreateDate == null && mTempModels.size() > 2) {
                        mCreateDate = ((ArticleModel) mTempModels
                                .get(mTempModels.size() - 2))
                                .getCreateDate();
                    }

                } else {
                    // An empty adapter falls back to CREATE_DATE, so load-more then fetches the
                    // newest page, as a pull-down does.
                    mCreateDate = CREATE_DATE;
                }
            } catch (NumberFormatException e) {

                e.printStackTrace();
                // A NumberFormatException from the adapter or model resets the cursor to
                // CREATE_DATE.
                mCreateDate = CREATE_DATE;
            }

            // The cursor above is updated even when a download is already running, but no second
            // download starts.
            if (null == mStartDownload || !mStartDownload.isAlive()) {
                // isPullDown is set before the thread starts, so GET_ARTICLE_SUCCESS appends this
                // page instead of replacing the list.
                isPullDown = false;
                mStartDownload = new Thread(mGetMoreOldNewsR);
                mStartDownload.start();
                mTimeMillis = System.currentTimeMillis();
                mHandler.sendEmptyMessageDelayed(CHECK_TIME_OUT, 10 * 1000);
            }
        } else {
            onStopPullDown();
            RuyiToast.show(
                    ArticleActivityNew.this,
                    R.string.refresh_fail);
        }

    }

    /**
     * Called on every end of loading; its body is empty, so those calls change nothing.
     */
    private void onStopPullDown() {
    }

    /**
     * 网络状态改变的回调方法
     */
    @Override
    public void netStateChange(boolean isconnected) {
        // Called on each connectivity change reported by NetStateUtils.
        updateNetHintUI(isconnected);
    }

    /**
     * Native ad loader built in initGDTNativeAd and used by loadGuangdiantongAds.
     */
    private NativeAD gdtnativead;
    /**
     * Starts empty, which keeps ads out of the list until a non-empty batch arrives.
     */
    private List<NativeADDataRef> mGuangdiantongAdsList = new ArrayList<NativeADDataRef>();

    /**
     * Must run before loadGuangdiantongAds, which calls loadAD on this loader.
     */
    private void initGDTNativeAd() {
        gdtnativead = new NativeAD(mContext, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                // Only a non-empty result replaces the list, so an empty callback keeps the ads
                // loaded earlier.
                if (list != null && list.size() > 0) {
                    mGuangdiantongAdsList = list;
                }
            }

            // With no ads, the list keeps its earlier contents, and batches are shown without ads.
            @Override
            public void onNoAD(int i) {
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

            }
        });
    }
}
