/*
 * Shows a scrolling list of recommended articles under a weather header, filling it first from a
 * cached JSON file when one exists and then from the network, and mixing native ads into each
 * batch. Downloads run on one worker thread at a time, held in mStartDownload, and every result
 * comes back as a message to the main-thread handler. That handler updates the adapter, the
 * refresh time and the no-network view. Pull-to-refresh fetches from the fixed start date,
 * load-more fetches from the create date of the last listed article, and each posts a 10-second
 * timeout check. Scrolling swaps title images by band through a listener, and a location fix or a
 * stored city feeds a background weather refresh that ends in CODE_LOCATION_END.
 */
package com.eldevan.newscenterlib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.android.app.util.LogUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.eldevan.common.model.ArticleModel;
import com.eldevan.common.model.BaseModel;
import com.eldevan.common.network.HttpUtilities;
import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;
import com.eldevan.common.utils.ResponseJson;
import com.eldevan.common.widget.RuyiToast;
import com.eldevan.newscenterlib.cache.MD5Lock;
import com.eldevan.newscenterlib.cache.NewsSharedPreference;
import com.eldevan.newscenterlib.model.BodyModel;
import com.eldevan.newscenterlib.network.DownloadManager;
import com.eldevan.newscenterlib.network.NetStateUtils;
import com.eldevan.newscenterlib.network.NetworkUtils;
import com.eldevan.newscenterlib.network.NewsUtils;
import com.eldevan.newscenterlib.utils.DateUtil;
import com.eldevan.newscenterlib.utils.FileUtils;
import com.eldevan.newscenterlib.utils.PreferenceUtils;
import com.eldevan.newscenterlib.weather.WeatherAttribute;
import com.eldevan.newscenterlib.weather.WeatherHttp;
import com.eldevan.newscenterlib.weather.WeatherMain;
import com.eldevan.newscenterlib.weather.WeatherManager;
import com.eldevan.newscenterlib.widget.ArticleListView;
import com.eldevan.newscenterlib.widget.NewsNoNetwork;
import com.marshalchen.ultimaterecyclerview.ObservableScrollState;
import com.marshalchen.ultimaterecyclerview.ObservableScrollViewCallbacks;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.umeng.analytics.MobclickAgent;
import com.youdao.sdk.common.YouDaoAd;
import com.youdao.sdk.common.YouDaoOptions;
import com.youdao.sdk.nativeads.RequestParameters;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Receives network state changes so the error strip in the weather header can be shown or hidden.
 */
public class RecommendFragmentNew extends Fragment implements NetStateUtils.OnNetStateChangeListener  {

    private Context mContext;
    private RecomArticleAdapterNew mArticleAdapter;
    private BodyModel mBodyModel;
    private PreferenceUtils mPreferenceUtils;
    private NetStateUtils mNetStateChangeUtils;
    private UltimateRecyclerView mRecomView;
    private View mParallaxHeaderView;
    /**
     * Top bar height in pixels; it sets the header title row height and, times 3.5, the scroll
     * distance over which the title images change.
     */
    private int mLayoutHeight;
    private NewsNoNetwork mError;
    /**
     * Shown only when the list is empty and there is no connection; every displayed batch hides it
     * again, and clicking it opens system settings.
     */
    private View mNonetworkView; // 无网络模式
    LinearLayoutManager linearLayoutManager;

    /**
     * Set in onDestroy; once true, DOWNLOAD_ARTICLEJSON messages return before touching the
     * adapter.
     */
    private boolean mExit = false;
    /**
     * Set true by pull-to-refresh and false by load-more; getArticleWithNetwork leaves it
     * unchanged. It picks which branch DOWNLOAD_ARTICLEJSON takes.
     */
    private boolean isPullDown = true;
    /**
     * Time the last download started or the last result arrived; the LISTVIEW_DOWNLOAD timeout
     * compares the current time against it.
     */
    private long mTimeMillis;
    /**
     * Path of the cached recommended-article file, or null when FileUtils.isExist finds none; null
     * sends the first load straight to the network.
     */
    private String mPath;
    /**
     * Date cursor for load-more, taken from the last listed article that has a create date, with
     * BaseActivity.CREATE_DATE as the fallback.
     */
    private String mCreateDate = BaseActivity.CREATE_DATE;
    /**
     * The single download worker; a new refresh or load-more starts only when it is null or no
     * longer alive.
     */
    private Thread mStartDownload;
    /**
     * Gate for load-more: cleared when a load-more starts, set again when its result is shown or
     * the timeout fires. NODATA_LOAD_MORE does not set it again.
     */
    private boolean mStartLoadMore = true;

    public RecommendFragmentNew() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mHeightManager = HeightManager.getInstance(mContext);
        mLayoutHeight = (int)HeightManager.getInstance(mContext).getLeleTopbarHeight(HeightManager.LELE_MODE.Children);
        mExit = false;
        mBodyModel = new BodyModel();
        mPreferenceUtils = PreferenceUtils.getInstance(mContext);
        // The cache file name is the MD5 of the article-list API address, inside the
        // recommended-article channel folder.
        mPath = FileUtils.isExist(Config.CHANNELSDATA + "/" + BaseActivity.RECOMM_ARTICLE, MD5Lock.getMD5(ApiConfig.GETARTICLE_LIST));
        this.initGDTNativeAd();
        // Ads are requested here, ahead of the first batch; if none have arrived when a batch is
        // shown, that batch is listed without ads.
        this.loadGuangdiantongAds();
        initLocation();



    }

    //加载广点通广告
    protected void loadGuangdiantongAds() {
        // Ads are requested only when connected, asking for 30; any exception from the loader is
        // printed and the stored ad list stays as it was.
        if(HttpUtilities.isNetworkConnected(mContext))
        {
            int count = 30;
            try {
                gdtnativead.loadAD(count);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
    private NativeAD gdtnativead;
    /**
     * Builds the native ad loader; onADLoaded replaces mGuangdiantongAdsList only with a non-empty
     * list, so an empty load keeps the previous ads.
     */
    private void initGDTNativeAd() {
        gdtnativead = new NativeAD(mContext,"YOUR_GDT_APP_ID","YOUR_GDT_POS_ID",new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                if(list!=null && list.size()>0){
                    mGuangdiantongAdsList = list;
                }
            }

            @Override
            public void onNoAD(int i) {

            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

            }
        });
    }
    private RequestParameters mRequestParameters;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recom_fragment_new, null);
        // Registered with each view; onDestroyView unregisters it.
        mNetStateChangeUtils = NetStateUtils.newInstance(mContext);
        mNetStateChangeUtils.setOnNetStateChangeListener(this);
        mRecomView = (UltimateRecyclerView) view.findViewById(R.id.allrecom_acricle);

        linearLayoutManager = new LinearLayoutManager(mContext);
        mRecomView.setLayoutManager(linearLayoutManager);

        // Item clicks pass a fast-click guard and a bounds check against the adapter's current
        // list before any cast or navigation.
        mArticleAdapter = new RecomArticleAdapterNew(mContext, new RecomArticleAdapterNew.OnAdapterItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    LogUtils.e("-----onItemClick-----","--position="+position);
                    if(DateUtil.isFastClick()){
                        return;
                    }

                    List<BaseModel> baseModels = mArticleAdapter.getmArticles();
                    if(position<0||position>=baseModels.size()){
                        return;
                    }
                    // Every list item, ads included, is an ArticleModel; ads are told apart by a
                    // non-null adRef.
                    ArticleModel article = (ArticleModel) baseModels.get(position);
                    TextView t = (TextView) view.findViewById(R.id.article_title);
                    TextView tBig = (TextView) view.findViewById(R.id.article_titleBig);
                    // Both title views are greyed to mark the item read before the branch is
                    // chosen, so ad rows are greyed too.
                    t.setTextColor(mContext.getResources().getColor(R.color.news_have_read));
                    tBig.setTextColor(mContext.getResources().getColor(R.color.news_have_read));

                    //广告点击
                    if(article.adRef != null){
                        // Ad clicks go to the ad object and return early, so no read count is sent
                        // for them.
                        article.adRef.onClicked(view);
                        return;
                    }
                    else if (BaseActivity.YOUSHENG_CHANNEL_ID.equals(article.getChannelId())){

                        // Collects every item of the same channel in list order and records where
                        // the clicked one lands. Example: channel items at positions 1, 4 and 6
                        // and a click on 4 give a three-item list and index 1.
                        ArrayList<BaseModel> list = new ArrayList<>();
                        int mediaIndex = 0;
                        for(int i =0,count=baseModels.size();i<count;i++){
                            ArticleModel am = (ArticleModel) baseModels.get(i);
                            if(am.getChannelId()!=null && am.getChannelId().equals(BaseActivity.YOUSHENG_CHANNEL_ID)){
                                list.add(am);
                                if(i==position){

                                    mediaIndex=list.size()-1;
                                }
                            }
                        }
                        Intent mainInten = new Intent(mContext, ArtileDetailForMediaTypeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("article", article);
                        bundle.putInt("index",mediaIndex);
                        bundle.putParcelableArrayList("articles", list);
                        mainInten.putExtras(bundle);
                        startActivity(mainInten);
                        return;
                    }

                    else if (article != null && (article.getLink().contains("liwugood.com") ||article.getLink().contains("iphone.myzaker.com") || article.getLink().contains("mp.weixin")|| (article.getAuthor() != null && article.getAuthor().equals("新华网")))) {

                            // These link hosts and that author go to the web page loader below
                            // instead of the native detail screen; imageUrl is passed along with
                            // the link and id.
                            String imageUrl;
                            // A logo that is not an absolute http address is treated as a file
                            // name under the upload folder.
                            if (article.getArticleLogo().startsWith("http")) {
                                imageUrl = article.getArticleLogo();
                            } else {
                                imageUrl = "http://news.example/public/Uploads/" + article.getArticleLogo();
                            }
                        // With external storage mounted, an empty file is written at the article's
                        // content cache path if none exists; the path is the channel folder plus
                        // the MD5 of the article id.
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {

                            String path = FileUtils.isExist(Config.CHANNELSCACHE_CONTENT + "/" + article.getChannelId(), MD5Lock.getMD5(article.getId()));
                            if (path == null) {
                                path = Config.CHANNELSCACHE_CONTENT + "/" + article.getChannelId() + "/" + MD5Lock.getMD5(article.getId());
                                DownloadManager.writeToFile("", path);
                            }
                        }

                         ApiConfig.loadUrl(mContext, mContext.getString(R.string.detail), article.getLink(), article.getId(), imageUrl, false, true);
                    } else {
                        // All other articles open the native detail screen with the article passed
                        // as a parcelable.
                        Intent mainInten = new Intent(mContext, ArticleDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("article", article);
                        mainInten.putExtras(bundle);
                        startActivity(mainInten);
                    }

                    // 阅读接口，如果需要显示评论数量，阅读接口需要放在评论接口前面
                    if(NetworkUtils.isConnected(mContext)){
                        // Reached only by the web and native detail branches; the read count runs
                        // on its own thread so the click does not wait on the network.
                        readArticle(mContext,article);
                    }
                } catch (Exception e) {
                    // An exception anywhere above, such as a failed cast, is printed and the click
                    // does nothing more.
                    e.printStackTrace();
                }

            }

        });

        mRecomView.setAdapter(mArticleAdapter);
        mRecomView.setHasFixedSize(false);
        mRecomView.enableLoadmore();
        mArticleAdapter.setCustomLoadMoreView(null);
        mRecomView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh needs a context, a connection and no running worker; a refresh asked
                // for while a worker runs is dropped.
                if (mContext != null) {
                    if (NetworkUtils.isConnected(mContext)) {
                        if (mStartDownload == null
                                || !mStartDownload.isAlive()) {
                            isPullDown = true;
                            mStartDownload = new Thread(loadRecomRunn);
                            mStartDownload.start();
                            // The start time is recorded so the timeout message posted next can
                            // tell whether this load is still pending 10 seconds later.
                            mTimeMillis = System.currentTimeMillis();
                            // data time out check
                            handler.sendEmptyMessageDelayed(BaseActivity.LISTVIEW_DOWNLOAD, 10000);
                        }
                    } else {
                        onStopPullDown();
                        RuyiToast.show(mContext,
                                R.string.refresh_fail);
                    }
                }
                // The spinner is hidden and the list jumps to the top at once, whether or not a
                // download started.
                mRecomView.setRefreshing(false);
                linearLayoutManager.scrollToPosition(0);
            }
        });

        mRecomView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // Load-more follows the same one-worker rule and is further gated by
                // mStartLoadMore.
                if (mContext != null && NetworkUtils.isConnected(mContext)) {
                    if (mStartDownload == null
                            || !mStartDownload.isAlive()) {
                        try {
                            List<BaseModel> mTempModels = mArticleAdapter.getmArticles();
                            if (mTempModels != null && mTempModels.size() > 0) {
                                // Walks back from the end so the cursor is the create date of the
                                // last dated article. Example: if the last two items have no date,
                                // the third from last supplies it; an empty list resets the cursor
                                // to CREATE_DATE.
                                for (int i = mTempModels.size() - 1; i >= 0; i--) {
                                    ArticleModel article = (ArticleModel) mTempModels.get(i);
                                    String createDate = article.getCreateDate();
                                    if (createDate != null && createDate.length() > 0) {
                                        mCreateDate = createDate;
                                        break;
                                    }
                                }
                            } else {
                                mCreateDate = BaseActivity.CREATE_DATE;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            mCreateDate = BaseActivity.CREATE_DATE;
                        }

                        if ((mStartDownload == null || !mStartDownload
                                .isAlive()) && mStartLoadMore) {
                            // isPullDown false makes DOWNLOAD_ARTICLEJSON take the load-more
                            // branch.
                            isPullDown = false;
                            mStartLoadMore = false;
                            mStartDownload = new Thread(loadMoreRunn);
                            mStartDownload.start();
                            // Like refresh, a timeout check is posted for 10 seconds after this
                            // start.
                            mTimeMillis = System.currentTimeMillis();
                            // data time out check
                            handler.sendEmptyMessageDelayed(BaseActivity.LISTVIEW_DOWNLOAD, 10000);
                        }
                    }
                } else {
                    onStopPullDown();
                    RuyiToast.show(mContext,
                            R.string.refresh_fail);
                }
            }
        });

        // The title changes over 3.5 top bar heights, split at 10, 30, 50, 70, 80, 90 and 99
        // percent. Example: a 100 px bar gives 350 with steps 35, 105, 175, 245, 280, 315 and 346;
        // scrollY 200 lies in the 175 to 245 band and selects bg_title3 with the 40 images.
        int topZise = (int) (mLayoutHeight * 3.5);
        final int level1 = (int) (topZise * 0.1);
        final int level2 = (int) (topZise * 0.3);
        final int level3 = (int) (topZise * 0.5);
        final int level4 = (int) (topZise * 0.7);
        final int level5 = (int) (topZise * 0.8);
        final int level6 = (int) (topZise * 0.9);
        final int level7 = (int) (topZise * 0.99);

        mRecomView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                // Nothing changes until a host sets a listener through setTitleAlphaListener.
                if (mTitleAlphaListener == null) {
                    return;
                }

                // Beyond the header height the title keeps its fully opaque images. A step value
                // belongs to the band that starts at it.
                if (scrollY>topZise) {
                    mTitleAlphaListener.setTitleAlpha(R.drawable.bg_title7, R.drawable.pic_home_title_red_100, R.drawable.title_option_red_100, false);
                } else if (scrollY <= topZise) {
                    // A negative scrollY matches no band, so the title is left as it was.
                    if (scrollY >= 0 && scrollY<level1) {
                        mTitleAlphaListener.setTitleAlpha(0, R.drawable.pic_home_title_red_0, R.drawable.title_option_red_0, true);

                    } else if (level1 <= scrollY && scrollY<level2) { //level1
                        mTitleAlphaListener.setTitleAlpha(R.drawable.bg_title1, R.drawable.pic_home_title_red_20, R.drawable.title_option_red_20, true);

                    } else if (level2 <= scrollY && scrollY<level3) {  //level2
                        mTitleAlphaListener.setTitleAlpha(R.drawable.bg_title2, R.drawable.pic_home_title_red_20, R.drawable.title_option_red_20, true);

                    } else if (level3 <= scrollY && scrollY<level4) { //level3
                        mTitleAlphaListener.setTitleAlpha(R.drawable.bg_title3, R.drawable.pic_home_title_red_40, R.drawable.title_option_red_40, true);

                    } else if (level4 <= scrollY && scrollY<level5) { //level4
                        mTitleAlphaListener.setTitleAlpha(R.drawable.bg_title4, R.drawable.pic_home_title_red_60, R.drawable.title_option_red_60, true);

                    } else if (level5 <= scrollY && scrollY<level6) { //level5
                        mTitleAlphaListener.setTitleAlpha(R.drawable.bg_title5, R.drawable.pic_home_title_red_80, R.drawable.title_option_red_80, true);

                    } else if (level6 <= scrollY && scrollY<level7) { //level6
                        // Only the two top bands and the beyond-header case pass false for the
                        // divider.
                        mTitleAlphaListener.setTitleAlpha(R.drawable.bg_title6, R.drawable.pic_home_title_red_100, R.drawable.title_option_red_100, false);

                    } else if (scrollY >= level7) {
                        mTitleAlphaListener.setTitleAlpha(R.drawable.bg_title7, R.drawable.pic_home_title_red_100, R.drawable.title_option_red_100, false);
                    }
                }
            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ObservableScrollState observableScrollState) {
                // Only an upward gesture acts, hiding the floating button; down and stop do
                // nothing.
                if (observableScrollState == ObservableScrollState.UP) {
                    mRecomView.hideDefaultFloatingActionButton();

                } else if (observableScrollState == ObservableScrollState.DOWN) {

                } else if (observableScrollState == ObservableScrollState.STOP) {

                }
            }
        });

        mRecomView.hideDefaultFloatingActionButton();

        mNonetworkView = view.findViewById(R.id.no_network);
        mNonetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settings = new Intent();
                settings.setAction("android.settings.SETTINGS");
                startActivity(settings);
            }
        });

        // With no cache file the first load goes to the network; otherwise the cache is shown
        // first and READFILEED schedules a network load after it.
        if (mPath == null) {
            getArticleWithNetwork();
        } else {
            getArticleWithCache();
        }
        mArticleAdapter.notifyDataSetChanged();
        // Shares the last recommended-list refresh time, kept on NewsPagerActivity, with the list
        // view.
        ArticleListView.refreshTime = NewsPagerActivity.refreshRecomArticleTime;

        //广告可选参数
        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE, RequestParameters.NativeAdAsset.TEXT, RequestParameters.NativeAdAsset.ICON_IMAGE, RequestParameters.NativeAdAsset.MAIN_IMAGE, RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
        mRequestParameters = new RequestParameters.Builder()
                .location(null)
                .keywords("最懂父母的老人智能桌面系统")
                .desiredAssets(desiredAssets)
                .build();


        YouDaoAd.getYouDaoOptions().setLocationSdk(YouDaoOptions.LOCATION_SDK.UNKNOWN);
        if(HttpUtilities.isNetworkConnected(mContext)){
        }
        // Needs mRecomView already set, since it installs the header on it.
        initWeatherView();
        return view;
    }

    /**
     * Ads from the last non-empty load; the handler picks two of them for each batch.
     */
    private List<NativeADDataRef> mGuangdiantongAdsList = new ArrayList<NativeADDataRef>();

    /**
     * Reports a read of the article, with its id and channel, on a new thread for each call.
     */
    public void readArticle(final Context ctx, final ArticleModel article){
        new Thread(new Runnable() {
            @Override
            public void run() {
                NewsUtils
                        .readCount(ctx, article.getId(), article.getChannelId());
            }
        }).start();
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainScreen");
        updateShowIcon();
        updateWeatherData();
        updateWeatherAuto();
        if (mArticleAdapter != null
                && mArticleAdapter.getAdapterItemCount() != 0) {
            /**
             * 如果第一次进入数据为空，可能联网失败，每次onResume都检测如果item是空的，重新检测网络进行联网刷新。
             */
        } else {
            if (HttpUtilities.isNetworkConnected(mContext)) {
                getArticleWithNetwork();
            }
        }
    }

    private boolean isLoadingWeatherData = false;
    private final int CODE_LOCATION_END = 10010;
    /**
     * Refreshes the stored weather for the city in record 0 on a new thread; without a stored
     * record it only sends CODE_LOCATION_END.
     */
    private void updateWeatherAuto(){

        // Keeps a second weather refresh from starting. The flag is cleared when
        // CODE_LOCATION_END is handled, and that message is sent when the refresh ends, whether or
        // not a weather result was stored.
        if(isLoadingWeatherData)
        {
            return;
        }
        isLoadingWeatherData = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread a looper before the weather calls run on it.
                Looper.prepare();

                WeatherAttribute weather = WeatherManager.getInstance(mContext).queryWeatherRecord(0);
                if(weather != null){

                    WeatherAttribute weatherUp = WeatherHttp.getInstance(mContext).getWeatherInfo(null,weather.cityName);

                    if(weatherUp != null) {
                        // The fresh result takes its city code from the stored city name and keeps
                        // that name, then overwrites record 0.
                        weatherUp.cityCode = WeatherManager.getInstance(mContext).getCode(weather.cityName);
                        weatherUp.cityName = weather.cityName;
                        WeatherManager.getInstance(mContext).updateWeatherRecord(weatherUp, 0);
                    }

                }
                Message uMsg  = new Message();
                uMsg.what = CODE_LOCATION_END;
                handler.sendMessage(uMsg);


            }
        }).start();

    }
    @Override
    public void onDestroyView() {
        try{
            mNetStateChangeUtils.unregisterReceiver();
        }catch(Exception e){
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mExit = true;
    }

    /**
     * Reads the cache file on a new thread and parses it into mBodyModel, which the READFILEED
     * handler then shows.
     */
    private void getArticleWithCache() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String data = FileUtils.readFile(mPath);
                    // An empty cache file sends PARSE_FAILED so the network is tried instead. A
                    // JSONException is only printed and no message is sent.
                    if (!"".equals(data)) {
                        JSONArray jArray = new JSONArray(data);
                        mBodyModel.fillWithJSONArray(jArray, ArticleModel.class);
                        // cache loaded
                        handler.sendEmptyMessage(BaseActivity.READFILEED);
                    } else {
                        // load recommended articles from network
                        handler.sendEmptyMessage(BaseActivity.PARSE_FAILED);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Starts the first-page download if connected and idle; offline, it shows the no-network view
     * only when the list is empty. Unlike pull-to-refresh it posts no timeout check.
     */
    private void getArticleWithNetwork() {
        if (NetworkUtils.isConnected(mContext)) {
            if (mStartDownload == null
                    || !mStartDownload.isAlive()) {
                mStartDownload = new Thread(loadRecomRunn);
                mStartDownload.start();
            }
        } else {
            if (mArticleAdapter == null || mArticleAdapter.getAdapterItemCount() == 0) {
                mNonetworkView.setVisibility(View.VISIBLE);
            }
            onStopPullDown();
        }
    }

    /**
     * Fetches the first page from the fixed start date; only a result code of 1 is parsed into
     * mBodyModel, with the handler and true passed for this first-page case.
     */
    Runnable loadRecomRunn = new Runnable() {
        @Override
        public void run() {
            ResponseJson recommenArticle = NewsUtils.getRecommendArticles(mContext, BaseActivity.CREATE_DATE);
            if (recommenArticle != null && recommenArticle.head.result==1) {
                DownloadManager.parseArticle(recommenArticle.body.toString(), mBodyModel,
                        handler, BaseActivity.RECOMM_ARTICLE, true);
            }
        }

    };

    /**
     * Fetches the page after mCreateDate; code 1 is parsed with false, code 0 means no more
     * articles, and a null result or any other code sends nothing, leaving it to the timeout.
     */
    Runnable loadMoreRunn = new Runnable() {
        @Override
        public void run() {
            ResponseJson artRJ = NewsUtils.getRecommendArticles(mContext, mCreateDate);
            if (artRJ != null) {
                if (artRJ.head.result==1) {
                    DownloadManager.parseArticle(artRJ.body.toString(), mBodyModel,
                            handler, BaseActivity.RECOMM_ARTICLE, false);
                } else if (artRJ.head.result==0) {
                    // no more articles
                    handler.sendEmptyMessage(BaseActivity.NODATA_LOAD_MORE);
                }
            }
        }

    };

    /**
     * Runs on the main looper, so every adapter and view update that results from the worker
     * threads happens here.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseActivity.PARSE_FAILED: // load recommended articles from network
                    // Reached when the cache file is empty.
                    getArticleWithNetwork();
                    break;

                case BaseActivity.READFILEED: // cache loaded

                    // Ads are mixed in only when some are loaded and the batch is non-empty. The
                    // ad index grows by one per ten items: 20 new and 0 shown give 2, so ad 2 goes
                    // into the middle and, with 30 ads, ad 27 goes at the end. Once the index
                    // reaches the ad count, no ads are added.
                    if(mGuangdiantongAdsList.size()!=0 && mBodyModel.getList().size() >= 1){
                        // 插入广点通广告
                        int inListCount = mArticleAdapter.getAdapterItemCount();
                        List<BaseModel> mArticlesNews = mBodyModel.getList();

                        int index = (mArticlesNews.size()+inListCount)/10;

                        if(index < mGuangdiantongAdsList.size()){

                            NativeADDataRef insertAdMiddle = mGuangdiantongAdsList.get(index);

                            NativeADDataRef inserAdLast = mGuangdiantongAdsList.get(mGuangdiantongAdsList.size()-1-index);

                            ArticleModel middleAdEntry = new ArticleModel();
                            middleAdEntry.setArticleLogo(insertAdMiddle.getIconUrl());
                            middleAdEntry.setTitle(insertAdMiddle.getDesc());
                            middleAdEntry.adRef = insertAdMiddle;

                            // The middle ad goes at half the batch size counted before it is
                            // added, and the second ad is appended after, so a batch of 20 becomes
                            // 22.
                            mArticlesNews.add(mArticlesNews.size() / 2, middleAdEntry);

                            ArticleModel lastAdEntry = new ArticleModel();
                            lastAdEntry.setArticleLogo(inserAdLast.getIconUrl());
                            lastAdEntry.setTitle(inserAdLast.getDesc());
                            lastAdEntry.adRef = inserAdLast;
                            mArticlesNews.add(lastAdEntry);

                        }

                        mArticleAdapter.updateArticles(mArticlesNews, false);

                    }else {
                        mArticleAdapter.updateArticles(mBodyModel.getList(), false);
                    }
                    mNonetworkView.setVisibility(View.GONE);
                    mArticleAdapter.notifyDataSetChanged();
                    // Two seconds after the cached list is shown, a network load starts for fresh
                    // data.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getArticleWithNetwork();
                        }
                    }, 2000);
                    break;

                case BaseActivity.FORRESULT: // update article view
                    mArticleAdapter.notifyDataSetChanged();
                    break;

                case BaseActivity.DOWNLOAD_FAIL: // no article
                    onStopPullDown();
                    break;

                case BaseActivity.LISTVIEW_DOWNLOAD: // data time out
                    // Acts only when at least 10000 ms have passed since mTimeMillis. Handling
                    // DOWNLOAD_ARTICLEJSON or NODATA_LOAD_MORE resets mTimeMillis, so a timeout
                    // message that arrives after a finished load does nothing. A load-more that
                    // failed is allowed again.
                    if (System.currentTimeMillis() - mTimeMillis >= 10000) {
                        if (mContext != null) {
                            RuyiToast.show(mContext,
                                    R.string.network_instable);
                        }
                        onStopPullDown();
                        mStartLoadMore = true;
                        try {
                            if (mStartDownload != null
                                    && mStartDownload.isAlive()) {
                                mTimeMillis = System.currentTimeMillis();
                                mStartDownload.interrupt();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case BaseActivity.NODATA_LOAD_MORE: // no more data
                    mTimeMillis = System.currentTimeMillis();
                    onStopPullDown();
                    break;

                case BaseActivity.DOWNLOAD_ARTICLEJSON: // refresh data finished
                    mTimeMillis = System.currentTimeMillis();
                    // After onDestroy results are dropped, though mTimeMillis has still been
                    // updated.
                    if (mExit) {
                        return;
                    }

                    // Pull-down results go to the adapter with false and leave mStartLoadMore
                    // alone; load-more results go with true and reopen the load-more gate. Both
                    // mix in ads the same way as the cache case.
                    if (isPullDown) {
                        if(mGuangdiantongAdsList.size()!=0 && mBodyModel.getList().size() >= 1){
                            // 插入广点通广告
                            int inListCount = mArticleAdapter.getAdapterItemCount();
                            List<BaseModel> mArticlesNews = mBodyModel.getList();

                            int index = (mArticlesNews.size()+inListCount)/10;

                            if(index < mGuangdiantongAdsList.size()){

                                NativeADDataRef insertAdMiddle = mGuangdiantongAdsList.get(index);

                                NativeADDataRef inserAdLast = mGuangdiantongAdsList.get(mGuangdiantongAdsList.size()-1-index);

                                ArticleModel middleAdEntry = new ArticleModel();
                                middleAdEntry.setArticleLogo(insertAdMiddle.getIconUrl());
                                middleAdEntry.setTitle(insertAdMiddle.getDesc());
                                middleAdEntry.adRef = insertAdMiddle;

                                mArticlesNews.add(mArticlesNews.size() / 2, middleAdEntry);

                                ArticleModel lastAdEntry = new ArticleModel();
                                lastAdEntry.setArticleLogo(inserAdLast.getIconUrl());
                                lastAdEntry.setTitle(inserAdLast.getDesc());
                                lastAdEntry.adRef = inserAdLast;
                                mArticlesNews.add(lastAdEntry);

                            }

                            mArticleAdapter.updateArticles(mArticlesNews, false);

                        }else {

                            mArticleAdapter.updateArticles(mBodyModel.getList(), false);
                        }
                    } else {
                        if(mGuangdiantongAdsList.size()!=0 && mBodyModel.getList().size() >= 1){
                            // 插入广点通广告
                            int inListCount = mArticleAdapter.getAdapterItemCount();
                            List<BaseModel> mArticlesNews = mBodyModel.getList();

                            int index = (mArticlesNews.size()+inListCount)/10;

                            if(index < mGuangdiantongAdsList.size()){

                                NativeADDataRef insertAdMiddle = mGuangdiantongAdsList.get(index);

                                NativeADDataRef inserAdLast = mGuangdiantongAdsList.get(mGuangdiantongAdsList.size()-1-index);

                                ArticleModel middleAdEntry = new ArticleModel();
                                middleAdEntry.setArticleLogo(insertAdMiddle.getIconUrl());
                                middleAdEntry.setTitle(insertAdMiddle.getDesc());
                                middleAdEntry.adRef = insertAdMiddle;

                                mArticlesNews.add(mArticlesNews.size() / 2, middleAdEntry);

                                ArticleModel lastAdEntry = new ArticleModel();
                                lastAdEntry.setArticleLogo(inserAdLast.getIconUrl());
                                lastAdEntry.setTitle(inserAdLast.getDesc());
                                lastAdEntry.adRef = inserAdLast;
                                mArticlesNews.add(lastAdEntry);

                            }

                            mArticleAdapter.updateArticles(mArticlesNews, true);

                        }else {

                            mArticleAdapter.updateArticles(mBodyModel.getList(), true);
                        }
                        mStartLoadMore = true;
                    }
                    mNonetworkView.setVisibility(View.GONE);
                    mArticleAdapter.notifyDataSetChanged();
                    // Saves the refresh time in preferences under recom_article_time and in the
                    // static fields read by the list view.
                    String refreshTime = DateUtil.parseDate(new Date());
                    PreferenceUtils.getInstance(mContext).putString("recom_article_time", refreshTime);
                    onStopPullDown();
                    NewsPagerActivity.refreshRecomArticleTime = refreshTime;
                    ArticleListView.refreshTime = NewsPagerActivity.refreshRecomArticleTime;
                    break;
                case CODE_LOCATION_END:

                    // Clearing the flag lets updateWeatherAuto start again; the header then shows
                    // whatever record 0 now holds.
                    isLoadingWeatherData =false;
                    updateWeatherData();
                    break;

                default:
                    break;

            }
        }
    };

    /**
     * Reads the icon mode preference, defaulting to ONLY_NETWORK_LOAD_MODE, and checks for Wi-Fi
     * only when the mode is neither always nor never.
     */
    public void updateShowIcon() {
        int mode = mPreferenceUtils.getInt(BaseActivity.CONFIG_FIELD_NEWS_ICON_MODE,
                BaseActivity.ONLY_NETWORK_LOAD_MODE);
        if (mode != BaseActivity.ALWAYS_LOAD_MODE && mode != BaseActivity.NEVER_LOAD_MODE
                && mContext != null) {
            NetworkUtils.isWiFi(mContext);
        }
    }

    private void onStopPullDown() {
    }

    private HeightManager mHeightManager;

    private ImageView mWeatherIcon;
    private TextView mWeatherAddress;
    private TextView mWeatherDetail;
    private TextView mWeatherTemperature;
    private TextView mWeatherUpdateTime;
    private LinearLayout mWeatherLayout;
    private LinearLayout mWeatherWholeLayout;

    private RelativeLayout mWeatherBottomLayout;

    /**
     * Builds the weather header: the bottom strip and the main area both open the weather screen,
     * the title row gets the top bar height, and the result becomes the list header.
     */
    public void initWeatherView() {

        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View weatherView = mInflater.inflate(R.layout.recommend_weather_view, null);

        mWeatherBottomLayout = (RelativeLayout)weatherView.findViewById(R.id.weatherBottomLayout);
        mWeatherBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, WeatherMain.class);
                startActivity(intent);
            }
        });

        RelativeLayout weatherLayout = (RelativeLayout)weatherView.findViewById(R.id.weatherLayout);
        weatherLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext,WeatherMain.class);
                mContext.startActivity(intent);
            }
        });

        mHeightManager.getLeleViewHeight420();
        mHeightManager.getLeleViewHeight20();
        mHeightManager.getLeleViewWidth30();
        mHeightManager.getLeleViewWidth40();
        mWeatherWholeLayout = (LinearLayout)weatherView.findViewById(R.id.weatherWholeLayout);

        mWeatherIcon = (ImageView)weatherView.findViewById(R.id.weather_icon);
        int iconHeight = mHeightManager.getLeleViewHeight144();

        mWeatherTemperature = (TextView)weatherView.findViewById(R.id.weather_temperature);
        mWeatherTemperature.setTextSize(TypedValue.COMPLEX_UNIT_PX,iconHeight);
        mWeatherAddress = (TextView)weatherView.findViewById(R.id.weather_address);
        mWeatherDetail = (TextView)weatherView.findViewById(R.id.weather_detail);
        mWeatherUpdateTime = (TextView)weatherView.findViewById(R.id.weather_update_time);

        // mError lives in this header, so network hints can show only once the header is built.
        mError = (NewsNoNetwork)weatherView.findViewById(R.id.network_error);
        LinearLayout mTitleLayout = (LinearLayout)weatherView.findViewById(R.id.topLayout);
        LinearLayout.LayoutParams mTitleParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mLayoutHeight);
        mTitleLayout.setLayoutParams(mTitleParams);

        int titleSize = FontManagerImpl.getInstance(mContext).getGeneralSize(FontManagerImpl.TEXT_LEVEL_5);

        // This level-5 font size replaces the icon-height size set on the temperature above,
        // because it is applied later.
        mWeatherTemperature.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                titleSize);
        mWeatherDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                titleSize);
        mRecomView.setNormalHeader(weatherView);
  }

    /**
     * Fills the header from weather record 0 or, without one, a placeholder city and temperature;
     * it does nothing before initWeatherView has run.
     */
    public void updateWeatherData() {

        WeatherAttribute mWeather  =  WeatherManager.getInstance(mContext).queryWeatherRecord(0);


        if(mWeatherIcon!= null) {
            if (mWeather != null) {
                // The stored weather code is turned into text, which picks the icon and background
                // and fills the detail line.
                mWeatherIcon.setImageResource(WeatherManager.getInstance(mContext).getCurrentWeatherIcon(WeatherManager.getInstance(mContext).code2char(mWeather.code0)));
                mWeatherAddress.setText(mWeather.cityName);
                mWeatherTemperature.setText(mWeather.temp0);
                mWeatherWholeLayout.setBackgroundResource(WeatherManager.getInstance(mContext).getCurrentWeatherBg(WeatherManager.getInstance(mContext).code2char(mWeather.code0)));
                mWeatherDetail.setText(WeatherManager.getInstance(mContext).code2char(mWeather.code0));
                mWeatherUpdateTime.setText(mWeather.updateTime + " 更新");
            } else {

                mWeatherIcon.setImageResource(R.drawable.icon_weather_sunny);
                mWeatherAddress.setText("当前位置");
                mWeatherTemperature.setText("-~-℃");
            }
        }

    }

    /**
     * Re-reads the font size in the adapter and redraws every row.
     */
    public void update() {

        mArticleAdapter.resetFontSize();
        mArticleAdapter.notifyDataSetChanged();
    }

    private boolean bWorked;

    /**定位相关**/
    private LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;

    /**
     * 初始化定位信息
     */
    private void initLocation() {

        if(WeatherManager.getInstance(mContext).queryWeatherRecord(0)!= null){
            return;
        }

        if(HttpUtilities.isNetworkConnected(mContext)) {
            // One client is reused, but each call registers a new listener on it.
            if(mLocationClient == null)
                mLocationClient = new LocationClient(mContext);

            mMyLocationListener = new MyLocationListener();

            mLocationClient.registerLocationListener(mMyLocationListener);

            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");           //可选，默认gcj02，设置返回的定位结果坐标系，

            int span = 1000;
            option.setScanSpan(span);               //可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
            option.setIsNeedAddress(true);          //可选，设置是否需要地址信息，默认不需要
            mLocationClient.setLocOption(option);
            mLocationClient.start();
        }

    }

    /*****
     * 定位结果回调
     *
     */
    public StringBuffer result = null;
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // mAwaitingLocation makes only the first usable fix count. The client repeats every
            // 1000 ms, so it is stopped here and later callbacks are ignored.
            if (location != null && location.getProvince() != null && mAwaitingLocation) {
                mAwaitingLocation = false;
                    if(mLocationClient != null) {
                    mLocationClient.stop();
                }
                result = new StringBuffer(256);
                    result.append(location.getProvince());
                    result.append(";");
                    result.append(location.getCity());
                    result.append(";");
                    result.append(location.getDistrict());
                    result.toString().split(";")[1].trim().replace(getString(R.string.weather_city).trim(),"");
                String []cityList= result.toString().split(";");
                mLocationClient.stop();
                if (result != null) {
                    final String locationCity = cityList[1].trim().replace(getString(R.string.weather_city).trim(),"");
                    NewsSharedPreference.getInstance(mContext).saveWeatherLocation(locationCity);
                    // Set so updateWeatherAuto stays idle until this fetch sends
                    // CODE_LOCATION_END.
                    isLoadingWeatherData =true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            WeatherAttribute weather = WeatherHttp.getInstance(mContext).getWeatherInfo(null,locationCity);
                            if(weather != null){
                                weather.cityCode = WeatherManager.getInstance(mContext).getCode(weather.cityName);
                                // updateDb runs only after a successful fetch; the end message is
                                // sent either way.
                                WeatherManager.getInstance(mContext).updateWeatherRecord(weather,0);
                                WeatherManager.updateDb(mContext);
                            }
                            handler.sendEmptyMessage(CODE_LOCATION_END);
                        }
                    }).start();
                }
            }
        }
    }

    @Override
    public void onStop() {
        //stop location service
        if(mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onStop();
    }
    /**
     * Starts true and is cleared by the first usable location fix.
     */
    private boolean mAwaitingLocation = true;

    @Override
    public void netStateChange(boolean netState) {
        updateNetHintUI(netState);

    }
    private void updateNetHintUI(boolean netState){
        if(netState){
            mError.setVisibility(View.GONE);
        }else{
            mError.setVisibility(View.VISIBLE);
        }
    }

    private OnTitleAlphaListener mTitleAlphaListener;
    /**
     * Receives the title background, middle image and option image ids for the current scroll
     * band, plus whether the divider shows; the lowest band passes 0 for the background.
     */
    public interface OnTitleAlphaListener{
        void setTitleAlpha(int backgroundResId,int midResId,int operationResId,boolean showDivider);
    }
    /**
     * Passing null stops title updates, since the scroll callback checks for a listener on every
     * event.
     */
    public void setTitleAlphaListener(OnTitleAlphaListener listener){
        this.mTitleAlphaListener = listener;
    }
    public void setState(boolean state){
        bWorked = state;
    }

}
