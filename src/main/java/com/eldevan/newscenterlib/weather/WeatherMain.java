/*
 * Shows up to five swipeable weather pages, where page i, entry i of weatherViews and
 * WeatherManager record slot i refer to the same city. onCreate builds the pages, queues a render
 * of the stored records, registers a receiver for ACTION_UPDATE, refreshes stored cities on a
 * worker thread, may start a one-shot location lookup, and fetches a city passed in the intent.
 * Worker threads post codes to MyEventHandler, which runs on the creating thread's looper and does
 * their drawing. The static pageIndex, the titleName array and the view fields reassigned by each
 * drawing method are shared by these paths.
 */
package com.eldevan.newscenterlib.weather;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.eldevan.common.network.HttpUtilities;
import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;
import com.eldevan.common.widget.CommonMenuDialog;
import com.eldevan.common.widget.DialogItemData;
import com.eldevan.common.widget.RuyiToast;
import com.eldevan.common.widget.TopBarView;
import com.eldevan.newscenterlib.R;
import com.eldevan.newscenterlib.cache.NewsSharedPreference;

import java.util.ArrayList;
import java.util.List;

public class WeatherMain extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "WeatherMain";

    private LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;
    /**
     * Holds "province;city;district" from the first usable location fix. initLocatingCity splits
     * it and reads index 1, so the separator and field order must stay in step with the listener.
     */
    public StringBuffer result = null;

    boolean isNetworkConnection = false;
    /**
     * Starts true and is only ever cleared, so each activity instance acts on at most one location
     * fix even though the client keeps reporting.
     */
    private boolean mAwaitingLocation = true;
    private LinearLayout addLayout, mNetwork;
    private Button addWeatherButton;
    private TextView mNotSetTip;
    private TopBarView mTitleLayoutView;
    private WeatherManager mWeatherManager;
    private HeightManager mHeightManager;
    private LinearLayout addWeatherLayout;
    private LinearLayout initUpdateLayout, reflashBar;
    private ProgressBar mProgress;
    private TextView mProgress_info;
    private TextView mPositioning_info;
    private ProgressBar mPositioning_pb;
    private ImageView mReflash_img;
    private FontManagerImpl mFontManager;
    private LinearLayout mAutomaticPositioning;
    private ImageView mInstructionsBar;
    private LinearLayout.LayoutParams params = null;
    /**
     * Current page, static so it is shared across instances. It is set from the intent in onCreate
     * and by onPageSelected, and the handler's drawing methods, the receiver and the menu read it
     * when they run, so it can differ from the page a worker started for.
     */
    public static int pageIndex = 0;
    /**
     * One entry per page, all the same layout; its length sets the page count, while the loops in
     * updateWeather, initRenderWeather and getNextPage hard-code 5 and must match it.
     */
    private static final int[] weatherLayouts = {
            R.layout.weather1,
            R.layout.weather1,
            R.layout.weather1,
            R.layout.weather1,
            R.layout.weather1
    };

    /**
     * Page indicator image per page, indexed by page number in onPageSelected; it needs as many
     * entries as weatherLayouts.
     */
    private static final int[] navPic = {
            R.drawable.weather_tip_01,
            R.drawable.weather_tip_02,
            R.drawable.weather_tip_03,
            R.drawable.weather_tip_04,
            R.drawable.weather_tip_05
    };

    /**
     * One Animation instance shared by every refresh icon it is started on.
     */
    private Animation mBeatingAnimation = null;
    /**
     * Filled once by getViews in creation order; the adapter is built on it and every handler
     * indexes into it by page, so it must not be rebuilt or reordered.
     */
    private List<View> weatherViews = new ArrayList<View>();
    /**
     * Per-page title. An entry still equal to the default weather_title string marks a page with
     * no city, which onPageSelected uses to hide the option button; modifyTitleName overwrites
     * entries as cities load.
     */
    private String[] titleName = null;
    String mCityName = null;// 启动编辑城市名称

    private WeatherPagerAdapter weatherAdapter;
    private ViewPager weatherPager;
    /**
     * Broadcast action strings; the success action is sent from the handler when slot 0 is
     * refreshed while page 0 is shown.
     */
    public static final String WEATHER_UPDATE_SUCESS = "com.yaoo.qlauncher.weatherupdate.sucess";
    public static final String WEATHER_UPDATE_FAIL = "com.yaoo.qlauncher.weatherupdate.fail";
    /**
     * Message codes for MyEventHandler; each must be distinct, since handleMessage dispatches on
     * msg.what alone.
     */
    private final int HANDLER_CODE_RELOAD = 0;
    private final int HANDLER_CODE_REFRESH = 1;
    private final int HANDLER_CODE_REFRESHDONE = 3;
    private final int HANDLER_CODE_INIT_WEATHER_INFO = 4;

    private final int HANDLER_COD_NOTIFY = 5;
    private final int HANDLER_CODE_ALL_RELOAD = 6;

    private final int HANDLER_CODE_START_LOCATION = 7;
    private final int HANDLER_CODE_END_LOCATION = 8;
    private final int HANDLER_CODE_NO_DATA = 9;
    private final int HANDLER_CODE_NO_UPDATE = 10;

    /**
     * Built during field initialization, which runs on the thread constructing the activity, so
     * every posted message is handled on that thread and may touch views.
     */
    private MyEventHandler mEventHandler = new MyEventHandler(Looper.myLooper());

    /**
     * Receives fixes from the location client. Only a fix that has a province is used, and only
     * the first such fix; the client is then stopped and the result is handed to the handler.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation BDloc) {
            if (BDloc != null && BDloc.getProvince() != null) {
                if (mAwaitingLocation) {
                    mAwaitingLocation = false;
                    if (mLocationClient != null) {
                        // Stopping here ends the repeating scan set in initLocation once a usable
                        // fix has arrived.
                        mLocationClient.stop();
                    }

                    result = new StringBuffer(256);
                    result.append(BDloc.getProvince());
                    result.append(";");
                    result.append(BDloc.getCity());
                    result.append(";");
                    result.append(BDloc.getDistrict());
                    // Takes the city field and removes the weather_city resource text from it; for
                    // example, with that text "X", "P;CX;D" splits to "CX" and becomes "C".
                    // initLocatingCity repeats the same stripping.
                    String city = result.toString().split(";")[1].trim().replace(getString(R.string.weather_city).trim(), "") ;
                    RuyiToast.show(WeatherMain.this, String.format(getString(R.string.weather_location_sucess_toast), city));
                    // Saving the city and starting the fetch are left to the handler rather than
                    // done in this callback.
                    mEventHandler.sendEmptyMessage(HANDLER_CODE_END_LOCATION);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.weather_main);
        // Five default titles, one per page; an entry still equal to weather_title means that page
        // has no city yet.
        titleName = new String[] {
                this.getString(R.string.weather_title),
                this.getString(R.string.weather_title),
                this.getString(R.string.weather_title),
                this.getString(R.string.weather_title),
                this.getString(R.string.weather_title),
        };

        // The shared manager holds record slots, remote fetches and layout params; its area cache
        // is set up here, before any record query below.
        mWeatherManager = WeatherManager.getInstance(this);
        mWeatherManager.initCityAreaCache();
        mHeightManager = HeightManager.getInstance(this);
        mFontManager = FontManagerImpl.getInstance(this);
        // Network state is sampled once here; initLayout, initLocation and Waitingositioning use
        // this snapshot, while click handlers and worker loops check the network again at the time
        // of use.
        isNetworkConnection = HttpUtilities.isNetworkConnected(this);
        // The starting page and an optional city to put on it; a non-empty cityName makes
        // replaceCity fetch it and makes updateWeather skip that slot.
        pageIndex     = getIntent().getIntExtra("pageIndex", 0);
        mCityName     =  getIntent().getStringExtra("cityName");

        // Title and pages must exist before any message is handled, since the handler indexes
        // weatherViews and sets the title bar; the queued render runs only after onCreate returns,
        // because the handler shares this thread.
        initTitle();
        getView();
        initAnimation();
        //加载本地天气
        mEventHandler.sendEmptyMessage(HANDLER_CODE_INIT_WEATHER_INFO);
        // The local render is queued before either worker thread starts, so their progress and
        // result messages are always handled after it. Receiver registration pairs with
        // unregisterReceiver in onDestroy.
        Receiver();
        //更新城市天气
        updateWeather();
        initLocation();
        //修改城市
        replaceCity();
    }

    /**
     *定位
     */
    private void initLocation(){
        // Reuses an existing client but registers a fresh listener and option set on each call;
        // onCreate calls it once.
        if(mLocationClient == null){
            mLocationClient = new LocationClient(this);
        }
            mMyLocationListener = new MyLocationListener();
            mLocationClient.registerLocationListener(mMyLocationListener);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            // Asks for a fix every 1000 ms with an address, which the listener needs for province
            // and city; the listener stops the client after the first usable one.
            option.setScanSpan(1000);
            option.setIsNeedAddress(true);
            mLocationClient.setLocOption(option);
            // Locates only when slot 0 is empty, no city was passed in, the network was up at
            // creation and the manager allows location.
            if(mWeatherManager.queryWeatherRecord(0) == null && mCityName == null && isNetworkConnection && mWeatherManager.isLocation()){

                // The positioning panel message is queued before start, so it is handled before
                // the listener's END_LOCATION message can be.
                mEventHandler.sendEmptyMessage(HANDLER_CODE_START_LOCATION);
                mLocationClient.start();
            }
    }


    //初始化动画效果
    private void initAnimation() {
        mBeatingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading2);
    }


    //初始化top title
    private void initTitle() {
        // Binds the title bar: cancel finishes the activity and the option button opens
        // menuOption. The option button's visibility is later switched per page by onPageSelected
        // and the drawing methods.
        mTitleLayoutView = (TopBarView)this.findViewById(R.id.titleView);
        mTitleLayoutView.updateBackgroundResource(R.drawable.weather_title_transparent);
        mTitleLayoutView.setTitle(getString(R.string.weather_title));
        mTitleLayoutView.setTitleSize();
        mTitleLayoutView.setOptionLayoutVisible(true);
        mTitleLayoutView.setOnCancelListener(new TopBarView.OnCancelClickListener() {
            @Override
            public void onCancelClickListener() {
                WeatherMain.this.finish();
            }
        });

        mTitleLayoutView.setOnOptionListener(new TopBarView.OnOptionClickListener() {
            @Override
            public void onOptionClickListener() {
                menuOption();
            }
        });
    }

    //取view
    private void getView(){
        // The indicator is sized first; getViews must fill weatherViews before the adapter is
        // built on it, and the pager is moved to pageIndex only after the adapter is attached.
        initInstructionsBar();
        getViews();
        weatherAdapter = new WeatherPagerAdapter(weatherViews);
        weatherPager = (ViewPager) findViewById(R.id.viewpager);
        weatherPager.setAdapter(weatherAdapter);
        weatherPager.setOnPageChangeListener(this);
        weatherPager.setCurrentItem(pageIndex);
    }

    private void initInstructionsBar() {
        mInstructionsBar = (ImageView)this.findViewById(R.id.tipBar);
        WindowManager m = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        // Sizes scale with display height using integer math, multiplying before dividing: a 1280
        // px display gives 1280*40/960 = 53 px high, (int)(53*5.83) = 308 px wide and a 1280*5/960
        // = 6 px top margin.
        int tipBarHeight = d.getHeight() * 40/960;
        int tipBarWidth = (int)(tipBarHeight * 5.83);
        params = new LinearLayout.LayoutParams(tipBarWidth, tipBarHeight);
        params.gravity = Gravity.CENTER;
        params.topMargin = d.getHeight() * 5/960;
        mInstructionsBar.setLayoutParams(params);
    }

    //初始化layout
    private List<View> getViews() {
        // Appends one inflated page per layout entry; a second call would add duplicates, so it is
        // called only from getView.
        for (int layout : weatherLayouts){
            weatherViews.add(initLayout(layout));
        }
        return weatherViews;
    }

    //取LinearLayout

    private View initLayout(int layoutResId) {
        // Inflates one page and wires its add prompt. The add button, add layout, network notice
        // and tip fields are reassigned on every call, so after getViews they point at the last
        // page; other methods look them up again per page before use.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout weatherView = (LinearLayout) inflater.inflate(layoutResId, null);
        weatherView.setLayoutParams(mParams);

        addWeatherButton = (Button) weatherView.findViewById(R.id.addWeather);
        addLayout = (LinearLayout) weatherView.findViewById(R.id.add_lyaout);
        addLayout.setLayoutParams(mWeatherManager.getButtonHeightParams());
        mNetwork = (LinearLayout) weatherView.findViewById(R.id.network);
        mNotSetTip = (TextView) weatherView.findViewById(R.id.Not_set_tip);
        mNotSetTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontManager.getGeneralSize());
        addWeatherButton.setTextColor(Color.WHITE);
        addWeatherButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontManager.getButtonGeneralSize());
        addWeatherButton.setBackgroundResource(R.drawable.cover_selector);
        addLayout.setBackgroundResource(R.drawable.button_green);
        // Uses the creation-time network snapshot: with a connection the add button shows, without
        // one the network notice shows instead.
        if (isNetworkConnection) {
            addLayout.setVisibility(View.VISIBLE);
            mNetwork.setVisibility(View.GONE);
        }
        else {
            mNetwork.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
        }
        addWeatherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the network again at click time, then opens the province picker in add
                // mode for whichever page is current then, read from the static pageIndex.
                if (HttpUtilities.isNetworkConnected(WeatherMain.this)) {
                    if (pageIndex == 0) { //0 定位
                            Intent intent =new Intent(WeatherMain.this, Provincial.class);
                            intent.putExtra("pageIndex", pageIndex);
                            intent.putExtra(WeatherManager.EXTRA_ADD, true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                    }
                    else {
                        Intent intent =new Intent(WeatherMain.this, Provincial.class);
                        intent.putExtra("pageIndex", pageIndex);
                        intent.putExtra(WeatherManager.EXTRA_ADD, true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
                else {
                    RuyiToast.show(WeatherMain.this, getString(R.string.no_network));
                }
            }
        });
        return weatherView;
    }

    //更新天气
    private void updateWeather() {
        // Runs only when the manager reports at least one added city. The worker walks all five
        // slots, refreshing each stored city, then posts a done code so the adapter is notified
        // once after every per-slot message.
        if (mWeatherManager.getAddCity() > 0) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Gives this worker thread a Looper; loop() is never called on it.
                    Looper.prepare();
                    for (int index = 0; index < 5; index++) {
                        // A fresh Message per post, because a Message cannot be reused once it has
                        // been sent.
                        Message msg = new Message();
                        msg.what = HANDLER_CODE_ALL_RELOAD;
                        msg.arg1 = index;
                        WeatherAttribute weather = mWeatherManager.queryWeatherRecord(index);
                        // the slot being replaced is fetched by replaceCity() with its new city
                        if (weather != null && !(index == pageIndex && !TextUtils.isEmpty(mCityName))) {
                            // The network is rechecked per slot, so slots reached while offline
                            // are not fetched; slots skipped above (empty, or the one being
                            // replaced by the passed-in city) get no message at all.
                            if (HttpUtilities.isNetworkConnected(WeatherMain.this)) {
                                // The progress message goes out before the blocking fetch so the
                                // page shows it while waiting; a null result posts nothing
                                // further, leaving that page in its progress state.
                                mEventHandler.sendMessage(msg);
                                WeatherAttribute upWeather = getWeatherInfo(weather.cityName, index);
                                if (upWeather != null) {
                                    Message uMsg = new Message();
                                    uMsg.what = HANDLER_CODE_RELOAD;
                                    uMsg.arg1 = index;
                                    uMsg.obj = upWeather;
                                    mEventHandler.sendMessage(uMsg);
                                }
                            }
                        }
                    }
                    // Posted after the loop, including when every slot was skipped.
                    mEventHandler.sendEmptyMessage(HANDLER_CODE_REFRESHDONE);
                }
            }).start();
        }
    }

    /**
     * Runs on the activity's creating thread and is where worker results reach the views. Its
     * drawing helpers reassign shared view fields from whichever page they work on.
     */
    private class MyEventHandler extends Handler {

        public MyEventHandler(Looper lopper) {
            super(lopper);

        }
        @Override
        public void handleMessage(android.os.Message msg) {
            switch(msg.what){
                case HANDLER_CODE_RELOAD:
                    // arg1 is the slot the result was fetched for; it is drawn into that page.
                    if(msg.arg1 == 0){

                        // Slot 0 refreshed while page 0 is shown also announces success by
                        // broadcast before drawing.
                        if(pageIndex == 0){
                            //主页面天气信息更新
                            sendBroadcast(WeatherMain.this, WEATHER_UPDATE_SUCESS);
                        }
                    }
                    // bupdate true makes updateWeatherInfoByPage persist the record and title
                    // before drawing.
                    updateWeatherInfoByPage((WeatherAttribute) msg.obj, true, msg.arg1);
                    break;
                case HANDLER_CODE_REFRESH:
                    reflash();
                    break;
                // Re-posts NOTIFY rather than notifying directly, so the adapter refresh runs
                // after anything already queued.
                case HANDLER_CODE_REFRESHDONE:
                    mEventHandler.sendEmptyMessage(HANDLER_COD_NOTIFY);
                    break;
                // Draws the stored records, then queues an adapter refresh.
                case HANDLER_CODE_INIT_WEATHER_INFO:
                    initRenderWeather();
                    mEventHandler.sendEmptyMessage(HANDLER_COD_NOTIFY);
                    break;
                case HANDLER_COD_NOTIFY:
                    if (weatherAdapter != null) {
                        weatherAdapter.notifyDataSetChanged();
                    }
                    break;
                // arg1 is the slot the worker is about to fetch.
                case HANDLER_CODE_ALL_RELOAD:
                    allReflash(msg.arg1);
                    break;
                case HANDLER_CODE_START_LOCATION:
                    Waitingositioning();
                    break;
                case HANDLER_CODE_END_LOCATION:
                    initLocatingCity();
                    break;
                // Fetch failure from addWeatherInfoByPage: a toast, then the add prompt is
                // restored on the current page.
                case HANDLER_CODE_NO_DATA:
                    RuyiToast.show(WeatherMain.this, getResources().getString(R.string.weather_getinfo_failed));
                    noData();
                    break;
                // Redraws from a record without persisting it; a null record is ignored.
                case HANDLER_CODE_NO_UPDATE:
                    if (msg.obj != null) {
                        updateWeatherInfoByPage((WeatherAttribute) msg.obj, false, msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Handles END_LOCATION: splits the same "province;city;district" text, stops the client
         * again, stores the stripped city name and fetches it for the page current when this runs.
         */
        private void initLocatingCity() {
            String[] city = result.toString().split(";");
            mLocationClient.stop();
            if (result != null) {
                String locationCity = city[1].trim().replace(getString(R.string.weather_city).trim(), "");
                // The located city is persisted before the fetch starts, so it is kept even if the
                // fetch fails.
                NewsSharedPreference.getInstance(WeatherMain.this).saveWeatherLocation(locationCity);
                addWeatherInfoByPage(true, locationCity);
            }
        }

        private void sendBroadcast(Context context, String action) {
            Intent senintent = new Intent();
            senintent.setAction(action);
            context.sendBroadcast(senintent);
        }

        /**
         * Shows progress on page i. If its add container is GONE (hideAddWeatherByPage hides it
         * once details are drawn) only the refresh icon spins; otherwise the tip and add button
         * are hidden and the init progress layout shown in their place.
         */
        private void allReflash(int i) {
            LinearLayout weatherView = (LinearLayout) weatherViews.get(i);

            if (weatherView != null) {
                addWeatherLayout = (LinearLayout) weatherView.findViewById(R.id.addWeather_layout);
                initUpdateLayout = (LinearLayout) weatherView.findViewById(R.id.init_update_layout);
                mProgress_info = (TextView) weatherView.findViewById(R.id.progress_info);
                mProgress_info.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontManager.getGeneralSize());
                mProgress = (ProgressBar) weatherView.findViewById(R.id.Progress);
                if (addWeatherLayout != null) {
                    if (addWeatherLayout.getVisibility() == View.GONE) {
                        mReflash_img = (ImageView) weatherView.findViewById(R.id.reflash_img);
                        if (mReflash_img != null) {
                            mReflash_img.startAnimation(mBeatingAnimation);
                        }
                    }
                    else {
                        mNotSetTip = (TextView)weatherView.findViewById(R.id.Not_set_tip);
                        addLayout = (LinearLayout) weatherView.findViewById(R.id.add_lyaout);
                        if (mNotSetTip != null && addLayout != null) {
                            mProgress.setLayoutParams(mHeightManager.getButtonIconParams());
                            initUpdateLayout.setLayoutParams(mWeatherManager.getButtonHeightParams());
                            addLayout.setLayoutParams(mWeatherManager.getButtonHeightParams());
                            mNotSetTip.setVisibility(View.GONE);
                            addLayout.setVisibility(View.GONE);
                            initUpdateLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        /**
         * Progress for the current page when a single fetch starts. If the page has a refresh icon
         * it spins; otherwise the tip, add button and positioning panel are hidden and the
         * progress layout is shown.
         */
        private void reflash() {
            LinearLayout weatherView = (LinearLayout) weatherViews.get(pageIndex);
            if (weatherView != null) {
                mReflash_img = (ImageView) weatherView.findViewById(R.id.reflash_img);
                initUpdateLayout = (LinearLayout) weatherView.findViewById(R.id.init_update_layout);
                initUpdateLayout.setLayoutParams(mWeatherManager.getButtonHeightParams());
                mProgress_info = (TextView) weatherView.findViewById(R.id.progress_info);
                mProgress_info.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontManager.getGeneralSize());
                mProgress = (ProgressBar) weatherView.findViewById(R.id.Progress);
                if (mReflash_img != null) {
                    mReflash_img.startAnimation(mBeatingAnimation);
                }
                else {
                    mNotSetTip = (TextView)weatherView.findViewById(R.id.Not_set_tip);
                    addLayout = (LinearLayout) weatherView.findViewById(R.id.add_lyaout);
                    mAutomaticPositioning = (LinearLayout)weatherView.findViewById(R.id.Automatic_positioning);
                    if (mNotSetTip != null && addLayout != null) {
                        addLayout.setLayoutParams(mWeatherManager.getButtonHeightParams());
                        mProgress.setLayoutParams(mHeightManager.getButtonIconParams());
                        mNotSetTip.setVisibility(View.GONE);
                        addLayout.setVisibility(View.GONE);
                        mAutomaticPositioning.setVisibility(View.GONE);
                        initUpdateLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

        }

        @SuppressLint("NewApi")
        private void noData() {
            LinearLayout weatherView = (LinearLayout) weatherViews.get(pageIndex);
            if (weatherView != null) {
                mReflash_img = (ImageView) weatherView.findViewById(R.id.reflash_img);
                initUpdateLayout = (LinearLayout) weatherView.findViewById(R.id.init_update_layout);
                initUpdateLayout.setLayoutParams(mWeatherManager.getButtonHeightParams());
                mProgress_info = (TextView) weatherView.findViewById(R.id.progress_info);
                mProgress = (ProgressBar) weatherView.findViewById(R.id.Progress);
                // Both the view's animation and the shared Animation object are cancelled.
                if (mReflash_img != null && mBeatingAnimation != null) {
                    mReflash_img.clearAnimation();
                    mBeatingAnimation.cancel();
                }
                mNotSetTip = (TextView)weatherView.findViewById(R.id.Not_set_tip);
                addLayout = (LinearLayout) weatherView.findViewById(R.id.add_lyaout);
                mNotSetTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontManager.getGeneralSize());
                mAutomaticPositioning = (LinearLayout)weatherView.findViewById(R.id.Automatic_positioning);
                if (mNotSetTip != null && addLayout != null) {
                    mProgress_info.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontManager.getGeneralSize());
                    mProgress.setLayoutParams(mHeightManager.getButtonIconParams());
                    addLayout.setLayoutParams(mWeatherManager.getButtonHeightParams());
                    mNotSetTip.setVisibility(View.VISIBLE);
                    addLayout.setVisibility(View.VISIBLE);
                    mAutomaticPositioning.setVisibility(View.GONE);
                    initUpdateLayout.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Shows the positioning panel on the current page while a location fix is pending; which
         * of the add controls and network notice are hidden depends on the creation-time snapshot.
         */
        private void Waitingositioning() {
            //判断网络
            LinearLayout weatherView = (LinearLayout) weatherViews.get(pageIndex);
            if (weatherView != null) {
                mReflash_img = (ImageView) weatherView.findViewById(R.id.reflash_img);
                initUpdateLayout = (LinearLayout) weatherView.findViewById(R.id.init_update_layout);
                mNotSetTip = (TextView)weatherView.findViewById(R.id.Not_set_tip);
                addLayout = (LinearLayout) weatherView.findViewById(R.id.add_lyaout);
                mNetwork = (LinearLayout) weatherView.findViewById(R.id.network);
                mAutomaticPositioning = (LinearLayout)weatherView.findViewById(R.id.Automatic_positioning);
                mPositioning_pb = (ProgressBar)weatherView.findViewById(R.id.positioning_pb);
                mPositioning_pb.setLayoutParams(mHeightManager.getButtonIconParams());
                mPositioning_info = (TextView)weatherView.findViewById(R.id.positioning_info);
                mPositioning_info.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontManager.getGeneralSize());
                if (isNetworkConnection) {
                    if (mNotSetTip != null && addLayout != null) {
                        mNotSetTip.setVisibility(View.GONE);
                        addLayout.setVisibility(View.GONE);
                        mNetwork.setVisibility(View.GONE);
                        mAutomaticPositioning.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    mNetwork.setVisibility(View.VISIBLE);
                    addLayout.setVisibility(View.GONE);
                    mAutomaticPositioning.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Action listened for by broadcastReceiver; public static so other code can send it.
     */
    public static String ACTION_UPDATE = "action_update_weather";

    /**
     * Registered from onCreate without a handler, so onReceive is delivered on the main thread and
     * may draw directly. Redraws the page named by WeatherManager.getWeatherPage from its stored
     * record, without persisting.
     */
    private  BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
            if (intent.getAction().equals(ACTION_UPDATE)) {
                // This local shadows the static pageIndex; it chooses the page drawn, while
                // ReflashState still passes the static current page to the renderer.
                int pageIndex = WeatherManager.getWeatherPage(WeatherMain.this);
                WeatherAttribute weather = mWeatherManager.queryWeatherRecord(pageIndex);
                // A null record leaves the page unchanged.
                updateWeatherInfoByPage(weather, false, pageIndex);
            }
        }
    };

    private void Receiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPDATE);
        this.registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Pairs with Receiver() in onCreate; a receiver left registered past destruction is
        // reported as leaked by the platform.
        this.unregisterReceiver(broadcastReceiver);
        Log.d("Weather", "ondestroy");
        WeatherManager instance = WeatherManager.getInstance(this);
        if (instance != null) {
            // Clears the manager's static state when getInstance returns an instance; the next
            // launch gets it again through getInstance in onCreate.
            WeatherManager.clear();
        }
        super.onDestroy();
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTextSize();
    }


    /**
     * Fetches the city passed by the launcher onto the page from the intent; updateWeather skips
     * that slot so it is fetched only here.
     */
    private void replaceCity() {
        if (mCityName != null && !mCityName.equals("")) {
            addWeatherInfoByPage(true, mCityName);
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    public void updateTextSize() {
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int pageindex, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int pageIndex) {
        WeatherMain.pageIndex = pageIndex;

        mInstructionsBar.setBackgroundResource(navPic[pageIndex]);
        // A page still titled with the default weather_title has no city, so its option button is
        // hidden.
        if (titleName[pageIndex].equals(getString(R.string.weather_title))) {
            mTitleLayoutView.setOptionLayoutVisible(false);
        }
        else {
            mTitleLayoutView.setOptionLayoutVisible(true);
        }
        mTitleLayoutView.setTitle(titleName[pageIndex]);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Hiding sets only the add container GONE and leaves the progress layout as it is; showing
     * makes the container visible and hides the progress layout. Both apply the manager's button
     * height to the progress layout.
     */
    private void hideAddWeatherByPage(Boolean isHide, int index) {
        LinearLayout weatherView = (LinearLayout) weatherViews.get(index);
        LinearLayout addWeatherLayout = (LinearLayout) weatherView.findViewById(R.id.addWeather_layout);
        initUpdateLayout = (LinearLayout) weatherView.findViewById(R.id.init_update_layout);
        initUpdateLayout.setLayoutParams(mWeatherManager.getButtonHeightParams());
        if (isHide) {
            addWeatherLayout.setVisibility(View.GONE);
        }
        else {
            addWeatherLayout.setVisibility(View.VISIBLE);
            initUpdateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Draws weatherInfo into page index: a fresh detail layout is inflated, rendered and swapped
     * in for the page's old detail views. With bupdate true the record is first written to slot
     * index and the title updated; a null weatherInfo draws nothing.
     */
    private void updateWeatherInfoByPage(WeatherAttribute weatherInfo, boolean bupdate, int index) {
        //index 刷新界面数据
        int pagelocation = 0;
        //bupdate 如果数据更新成功
        if (bupdate) {
            pagelocation = index;
        } else {
            pagelocation = index;
        }
        Log.e(TAG, "pagelocation=" + pagelocation);

        // index must be 0..4; it selects the view here and, when persisting, the record slot.
        LinearLayout weatherView = (LinearLayout) weatherViews.get(pagelocation);
        LinearLayout weatherDetail = (LinearLayout) weatherView.findViewById(R.id.weatherDetail);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout weatherLayout = (LinearLayout)inflater.inflate(R.layout.weatherdetail, null);
        weatherLayout.setLayoutParams(mParams);
        if (weatherInfo != null) {
            if (weatherInfo.cityName == null) {
                weatherDetail.removeAllViews();
            }
            LinearLayout reflashBar = (LinearLayout) weatherLayout.findViewById(R.id.update_layout);
            TextView date               = (TextView) weatherLayout.findViewById(R.id.date);
            // Renders the data into the new layout and makes the page's tip and add button
            // visible; the add container is hidden again just after the new details are attached.
            ReflashState(weatherLayout, weatherInfo, weatherView);
            if (bupdate) {
                updateWeatherByPage(weatherInfo, index);
            }
            //加载数据
            if (weatherLayout != null) {
                // Old detail views are removed before the new layout is added, so each page holds
                // one detail layout; the add container is then hidden and the option button shown
                // if this is the current page.
                weatherDetail.removeAllViews();
                weatherDetail.addView(weatherLayout);
                //隐藏的weatherView
                hideAddWeatherByPage(true, index);
                if (index == pageIndex) {
                    mTitleLayoutView.setOptionLayoutVisible(true);
                }
                //设置天气信息刷新时间
                date.setText(String.format(getString(R.string.weather_refresh_time), WeatherManager.getFormatDate()));
                // The refresh time shown is the current time from WeatherManager.getFormatDate,
                // not one stored in the record; initRenderWeather uses the stored updateTime
                // instead. The refresh bar then re-fetches this record's city on click.
                date.setTextSize(20);
                //整个刷新布局设置事件
                reflashBar.setOnClickListener(new reflashClick(weatherInfo.cityName));
            }
        }
    }

    private void ReflashState(LinearLayout weatherLayout, WeatherAttribute weatherInfo, LinearLayout weatherView) {
        // The static pageIndex is passed to the renderer, not the page being drawn.
        View view = WeatherViewRender.renderWeatherView(WeatherMain.this, weatherLayout, weatherInfo, pageIndex);
        //刷新动画
        mReflash_img = (ImageView)view.findViewById(R.id.reflash_img);
        mReflash_img.clearAnimation();

        mNotSetTip = (TextView)weatherView.findViewById(R.id.Not_set_tip);
        mNotSetTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontManager.getGeneralSize());

        addLayout = (LinearLayout) weatherView.findViewById(R.id.add_lyaout);
        if (mNotSetTip != null && addLayout != null) {
            addLayout.setLayoutParams(mWeatherManager.getButtonHeightParams());
            mNotSetTip.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With isAdd true, fetches cityName for the page current at call time; with false it only
     * clears the current page's detail views when cityName is null and attaches nothing.
     */
    private void addWeatherInfoByPage(Boolean isAdd, final String cityName) {
            // the page the fetch is for, even if the user swipes while it runs
            final int index = pageIndex;
            if (isAdd) {
                //判断网络
                if (!HttpUtilities.isNetworkConnected(WeatherMain.this)) {
                    // Without network, shows a toast and returns before any progress state is
                    // drawn.
                    RuyiToast.show(WeatherMain.this, "\u83b7\u53d6\u5929\u6c14\u5931\u8d25");
                    return;
                }
                // The worker posts REFRESH, fetches, then posts RELOAD tagged with the captured
                // index or NO_DATA. REFRESH and NO_DATA act on whatever page is current when
                // handled, while RELOAD goes to the captured page.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        //开始更新
                        mEventHandler.sendEmptyMessage(HANDLER_CODE_REFRESH);
                        //解析数据
                        WeatherAttribute weatherInfo;
                        Looper.prepare();

                        // Blocking remote fetch, kept off the UI thread.
                        weatherInfo = getWeatherInfo(cityName, index);

                        Message msg = new Message();
                        if (weatherInfo != null) {
                            msg.what = HANDLER_CODE_RELOAD;
                            msg.arg1 = index;
                            msg.obj  = weatherInfo;

                            // The manager's database update runs on this worker thread before the
                            // result message is posted.
                            WeatherManager.updateDb(WeatherMain.this);
                        } else {
                            msg.what = HANDLER_CODE_NO_DATA;
                        }
                        mEventHandler.sendMessage(msg);
                        try {
                            // The 3 s sleep comes after the result is posted, so it delays only
                            // this thread's end, not the display.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                LinearLayout weatherView = (LinearLayout) weatherViews.get(pageIndex);
                LinearLayout weatherDetail = (LinearLayout) weatherView.findViewById(R.id.weatherDetail);
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout weatherLayout = (LinearLayout)inflater.inflate(R.layout.weatherdetail, null);
                weatherLayout.setLayoutParams(mParams);
                if (cityName == null) {
                    weatherDetail.removeAllViews();
                }
            }
    }

    /**
     * Click listener for a page's refresh bar; it keeps the city name from when the page was drawn
     * and re-fetches it for the page current at click time.
     */
    class reflashClick implements View.OnClickListener {

        private String cityName;

        public reflashClick(String cityName) {
            this.cityName = cityName;
        }

        @Override
        public void onClick(View v) {
            if (HttpUtilities.isNetworkConnected(WeatherMain.this)) {
                addWeatherInfoByPage(true, cityName);
            }
            //No network
            else {
                RuyiToast.show(WeatherMain.this, getString(R.string.no_network));
            }

        }

    }

    private WeatherAttribute getWeatherInfo(String cityName, int index) {
        // Called only from the worker threads in updateWeather and addWeatherInfoByPage; both
        // callers treat a null result as failure.
        return WeatherManager.getInstance(WeatherMain.this).getRemoteWeater(cityName, index);
    }

    private void updateWeatherByPage(WeatherAttribute weather, int index) {
        // Persists to slot index first, then stores the title; weather must be non-null since its
        // cityName is read.
        WeatherManager.getInstance(WeatherMain.this).updateWeatherRecord(weather, index);
        modifyTitleName(weather.cityName, index);
    }

    private void modifyTitleName(String cityName, int index) {
        // The stored title always changes but the bar only when index is the current page;
        // onPageSelected shows the stored title later.
        if (index == pageIndex) {
            mTitleLayoutView.setTitle(cityName);
        }
        titleName[index] = cityName;
    }

    private void initRenderWeather() {
        // Draws every stored record from slots 0-4 into its page at creation, hiding each page's
        // add container, setting titles and starting the refresh spin.
        for (int i = 0; i < 5; i++) {
            //根据页数获取weatherAttribute
            WeatherAttribute weather = mWeatherManager.queryWeatherRecord(i);
            if (weather != null) {
                if (i == pageIndex) {
                    mTitleLayoutView.setOptionLayoutVisible(true);
                }
                LinearLayout weatherView = (LinearLayout) weatherViews.get(i);
                LinearLayout weatherDetail = (LinearLayout) weatherView.findViewById(R.id.weatherDetail);
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout weatherLayout = (LinearLayout) inflater.inflate(R.layout.weatherdetail, null);
                weatherLayout.setLayoutParams(mParams);
                // The renderer's return value replaces weatherLayout, so the lookups below search
                // the rendered view.
                weatherLayout = WeatherViewRender.renderWeatherView(this, weatherLayout, weather, pageIndex);
                weatherDetail.addView(weatherLayout);
                hideAddWeatherByPage(true, i);

                //设置标题
                modifyTitleName(weather.cityName, i);

                //刷新布局，图标
                reflashBar = (LinearLayout) weatherLayout.findViewById(R.id.update_layout);
                mReflash_img = (ImageView) weatherLayout.findViewById(R.id.reflash_img);
                // The spin stays until the page is redrawn with fresh data or noData cancels the
                // shared animation.
                mReflash_img.startAnimation(mBeatingAnimation);

                //时间布局
                TextView date = (TextView) weatherLayout.findViewById(R.id.date);
                // Uses the record's stored updateTime, so the page shows when its data was last
                // fetched.
                date.setText(String.format(getString(R.string.weather_refresh_time), weather.updateTime));
                date.setTextSize(20);
                reflashBar.setOnClickListener(new reflashClick(weather.cityName));
            }
        }

        // For a stored current page the loop has already set the title through modifyTitleName;
        // this restores titleName for pages 1-4, while an empty page 0 keeps the title set by
        // initTitle.
        if (pageIndex > 0 && pageIndex < 5) {
            mTitleLayoutView.setTitle(titleName[pageIndex]);
        }
    }

    /**
     * The latest menu dialog; menuOption replaces it on each call.
     */
    private CommonMenuDialog mMenuDialog = null;
    private void menuOption() {
        // Returns early while the previous dialog is showing, so repeated menu presses don't stack
        // dialogs.
        if (null != mMenuDialog && mMenuDialog.isShowing()) return;
        // The add target is computed before the list is built, and the add item appears only when
        // nextPage accepts it.
        int nPage = getNextPage();
        boolean bNext = nextPage(nPage);
        mMenuDialog = new CommonMenuDialog(this);
        mMenuDialog.setTitle(R.string.option_title);

        ArrayList<DialogItemData> list = new ArrayList<DialogItemData>();
        list.add(new DialogItemData(R.string.weather_replace_city, R.drawable.dialog_default_selector));
        list.add(new DialogItemData(R.string.weather_remove_city, R.drawable.dialog_default_selector));
        if (bNext) {
            list.add(new DialogItemData(R.string.weather_add_city, R.drawable.dialog_default_selector));
        }
        mMenuDialog.setArrayList(list);

        mMenuDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions follow list order: 0 replace (picker without the add flag, current
                // page), 1 remove (current page), 2 add (picker in add mode for nPage), which
                // exists only when bNext is true.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(WeatherMain.this, Provincial.class);
                        intent.putExtra("pageIndex", pageIndex);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent intentRm = new Intent(WeatherMain.this, CityRemove.class);
                        intentRm.putExtra("pageIndex", pageIndex);
                        intentRm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        WeatherMain.this.startActivity(intentRm);
                        break;
                    case 2:
                        Intent intentAdd =new Intent(WeatherMain.this, Provincial.class);
                        intentAdd.putExtra("pageIndex", nPage);
                        intentAdd.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentAdd.putExtra(WeatherManager.EXTRA_ADD, true);
                        startActivity(intentAdd);
                        break;
                }
                mMenuDialog.dismiss();
            }
        });

        mMenuDialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuDialog.dismiss();
            }
        });
    }

    private int getNextPage() {
        // Picks the slot for a new city: the current page if empty, else the next page if it
        // exists and is empty, else the first empty slot from 0, or -1 when all five are full.
        // Example: pageIndex 1 with slots 0-2 stored and 3 empty: slot 1 full, slot 2 full, the
        // scan returns 3.
        int nPage = -1;
        if (null == mWeatherManager.queryWeatherRecord(pageIndex)) {
            nPage = pageIndex;
        } else if (pageIndex < 4 && null == mWeatherManager.queryWeatherRecord(pageIndex + 1)) {
            nPage = pageIndex + 1;
        } else {
            for (int i = 0; i < 5; i++) {
                WeatherAttribute weather = mWeatherManager.queryWeatherRecord(i);
                if (null == weather) {
                    nPage = i;
                    break;
                }
            }
        }

        return nPage;
    }

    private boolean nextPage(int nPage) {
        // True only when a free slot exists and the current page is not the last; on page 4 adding
        // is not offered, even with free slots elsewhere.
        return (pageIndex < 4 && nPage != -1);
    }

    private boolean whetherNextPage() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // One placeholder item so the activity has an options menu; onMenuOpened routes the menu
        // key to the custom dialog.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Opens the custom dialog whenever a menu panel opens.
        menuOption();
        return false;
    }

    @Override
    protected void onStop() {
        // Stops location updates when the activity leaves the screen, including a lookup still
        // waiting for its first fix.
        if(mLocationClient != null){
            mLocationClient.stop();
        }
        super.onStop();
    }
}
