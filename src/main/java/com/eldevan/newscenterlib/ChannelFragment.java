/*
 * Home fragment that shows the subscribed channels as a grid with a settings button in the title
 * bar. onCreate starts initChannelListData on a new thread, which reads the stored channels, fills
 * an empty store from the server's recommended list on first use, appends an add entry and posts
 * the list to the main-looper handler, which hands it to the adapter. Tapping a tile opens the
 * add-channel screen, a fixed URL, the CNR live screen or the article list depending on the entry;
 * updateData reruns the same load. The handler uses mChannelAdapter, created in onCreateView, so
 * it relies on the view existing before the loader's message is handled.
 */
package com.eldevan.newscenterlib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.eldevan.common.ui.HeightManager;
import com.eldevan.common.utils.ResponseJson;
import com.eldevan.common.widget.GiftTitleBarView;
import com.eldevan.newscenterlib.cache.ChannelManager;
import com.eldevan.newscenterlib.cache.NewsSharedPreference;
import com.eldevan.newscenterlib.cnr.CNRLiveMain;
import com.eldevan.newscenterlib.model.ChannelModel;
import com.eldevan.newscenterlib.network.NewsUtils;
import com.eldevan.newscenterlib.setting.SetActivity;
import com.eldevan.newscenterlib.utils.DateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelFragment extends Fragment {
    private Context mContext;
    private GridView mChannelView;
    private ChannelAdapter mChannelAdapter;
    private HeightManager mHeightManager;
    private GiftTitleBarView mTopbar;
    public int mTopHeight; // 计算后的标题栏高度 度量单位为像素
    /**
     * The only message code the handler acts on; any other code is ignored.
     */
    private final int CODE_END = 1;
    private List<ChannelModel> mChannelList;
    private NewsSharedPreference mNewsSharedPreference;
    /**
     * Main-looper handler. CODE_END carries the loader thread's complete list, which becomes
     * mChannelList here.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_END:
                    mChannelList = (List<ChannelModel>) msg.obj;
                    // updateChannels only swaps the data, so notifyDataSetChanged is needed for
                    // the grid to redraw.
                    mChannelAdapter.updateChannels(mChannelList);
                    mChannelAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as the context that the background loader, the adapter and the
        // click handlers use.
        mContext = getActivity();
        mHeightManager = HeightManager.getInstance(mContext);
        mChannelList = new ArrayList<ChannelModel>();
        mNewsSharedPreference = NewsSharedPreference.getInstance(mContext);
        // Returns at once; until the loader's message arrives, mChannelList is the empty list set
        // just above.
        initChannelListData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.channel_fragment, null);
        setTopBar(view);
        mChannelView = (GridView) view.findViewById(R.id.channels_grid);
        mChannelAdapter = new ChannelAdapter(mContext);
        mChannelView.setAdapter(mChannelAdapter);
        mChannelView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mChannelList is replaced when a new list is loaded, so the clicked position is
                // checked against the current list.
                if (position < mChannelList.size()) {
                    if (!DateUtil.isFastClick()) {
                        ChannelModel channel = mChannelList.get(position);
                        // Entries are routed in this order: the add entry opens ChannelListMain; a
                        // name equal to the live-broadcast string goes to ApiConfig.loadUrl; a
                        // name equal to the CNR string opens CNRLiveMain; every other channel
                        // opens ArticleActivityNew.
                        if (channel.bAddChannel) {
                            Intent addChannel = new Intent();
                            addChannel.setClass(mContext, ChannelListMain.class);
                            startActivity(addChannel);
                        } else {
                            String mChannelName = channel.getName();
                            // Matching is by display name against string resources, so a channel
                            // whose name differs from the resource falls through to the article
                            // screen.
                            if (mChannelName != null && mChannelName.equals(getString(R.string.channel_livebroadcast))) {
                                ApiConfig.loadUrl(mContext, mChannelName, "http://m.weibo.cn/pubs/radio", null, null, false, true);
                            } else {
                                Intent mIntent = new Intent();
                                if (mChannelName != null && mChannelName.equals(getString(R.string.channel_cnr))) {
                                    mIntent.setClass(mContext, CNRLiveMain.class);
                                } else {
                                    mIntent.setClass(mContext, ArticleActivityNew.class);
                                }
                                // Both CNRLiveMain and ArticleActivityNew receive the same three
                                // extras (id, name, third-channel flag) under the keys defined in
                                // BaseActivity.
                                Bundle mBundle = new Bundle();
                                mBundle.putString(BaseActivity.EXTRAS_CHANNEL_ID, channel.getId());
                                mBundle.putString(BaseActivity.EXTRAS_CHANNEL_NAME, channel.getName());
                                mBundle.putString(BaseActivity.EXTRAS_ISTHIRDCHANNEL, channel.getIsThirdChannel());
                                mIntent.putExtras(mBundle);
                                startActivity(mIntent);
                            }
                        }
                    }
                }
            }
        });
        return view;
    }

    private void setTopBar(View view) {
        // mTopHeight is only filled here, so it stays 0 until onCreateView has run.
        mTopHeight = (int) mHeightManager.getLeleTopbarHeight(HeightManager.LELE_MODE.Parent);

        int titleMidImgHeight = mHeightManager.getLeleViewHeight60();//标题栏Logo图标高度
        int titleMidImgWidth = mHeightManager.getLeleViewWidth260();  //标题栏Logo图标宽度


        mTopbar = (GiftTitleBarView) view.findViewById(R.id.pager_topbar);
        mTopbar.setTitleMidTextColor(getResources().getColor(R.color.black));
        mTopbar.setTitleOperationShow(true);
        mTopbar.setTitleBackground(R.drawable.bg_title7, false);
        mTopbar.setTitleBottomDivider(0);
        mTopbar.setTitleBackImageRes(R.drawable.happy_title_back_normal);
        // INVISIBLE keeps the back button's layout space so the title stays placed as if it were
        // shown; its click listener below does nothing.
        mTopbar.setTitleBackLayoutVisibility(View.INVISIBLE);

        mTopbar.setTitleOperaImageRes(R.drawable.title_option_red_100);
        mTopbar.setTitleMidImg(R.drawable.pic_home_title_red_100, titleMidImgWidth, titleMidImgHeight);

        mTopbar.setOnTitleListener(new GiftTitleBarView.OnTitleListener() {
            @Override
            public void onTitleOperationClickListener() {
                Intent setActivity = new Intent();
                setActivity.setClass(mContext, SetActivity.class);
                startActivity(setActivity);
            }

            @Override
            public void onTitleBackClickListener() {
            }
        });

    }

    ;

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so Umeng analytics records time on this page under the
        // name ChannelFragment.
        MobclickAgent.onPageStart("ChannelFragment");
    }

    private void initChannelListData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fetched channels and the add entry are appended to the list returned here.
                List<ChannelModel> channelList = ChannelManager.getInstance(mContext).getChannelList();
                // The server is asked only when no channel is stored and the initialized flag is
                // not yet set, that is on first use.
                if (channelList.size() == 0) {
                    if (!mNewsSharedPreference.isChannelStateInitialized()) {
                        ResponseJson mResponseJson = NewsUtils.getRecommendChannelList(mContext);
                        // Only a non-null response whose head.result is 1 is parsed; its body is
                        // then cast to a JSONArray.
                        if (mResponseJson != null && mResponseJson.head.result == 1) {
                            JSONArray mJsonArray = (JSONArray) mResponseJson.body;
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                try {
                                    // A JSONException skips only that element, and the rest of the
                                    // array is still parsed; missing keys come back from optString
                                    // as empty strings.
                                    JSONObject mData = (JSONObject) mJsonArray.get(i);
                                    ChannelModel channel = new ChannelModel();
                                    channel.setId(mData.optString("id"));
                                    channel.setName(mData.optString("name"));
                                    channel.setBizAccountId(mData.optString("bizAccountId"));
                                    channel.setAttenticonCount(mData.optString("attenticonCount"));
                                    channel.setChannelIcon(mData.optString("channelIcon"));
                                    channel.setChannelBigIcon(mData.optString("newChannelIcon"));
                                    channel.setChannelDesc(mData.optString("channelDesc"));
                                    channel.setBackColor(mData.optString("backColor"));
                                    channel.setIsRecommend(mData.optString("isRecommend"));
                                    channel.setIsThirdChannel(mData.optString("isThirdChannel"));
                                    channel.setIsvalid(mData.optString("isvalid"));
                                    channel.setAccountDesc(mData.optString("accountDesc"));
                                    // A missing priority gets a default: id 43 gets "0" and every
                                    // other id gets "10000", so an entry with id 12 and no
                                    // priority is stored with priority 10000.
                                    String priority = mData.optString("priority");
                                    if (priority.equals("")) {
                                        if (channel.getId().equals("43")) {
                                            priority = "0";
                                        } else {
                                            priority = "10000";
                                        }
                                    }
                                    channel.setPriority(priority);
                                    channelList.add(channel);
                                    // Each parsed channel is shown now and also saved through
                                    // ChannelManager, so the next load finds a non-empty store and
                                    // skips this fetch.
                                    ChannelManager.getInstance(mContext).addOneChannel(channel);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Set whether or not the fetch succeeded, so later loads with an empty
                        // store skip the server and show only the add entry.
                        mNewsSharedPreference.saveInitChannelState();
                    }
                }

                // The add entry is appended last on every path, so the list sent is never empty
                // and its final tile is always the add tile.
                ChannelModel channel = new ChannelModel();
                channel.bAddChannel = true;
                channelList.add(channel);
                // The message goes to the main looper, where handleMessage hands the list to the
                // adapter.
                handler.obtainMessage(CODE_END, channelList).sendToTarget();
            }
        }).start();
    }

    ;

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChannelFragment");

    }

    /**
     * 刷新数据
     */
    public void updateData() {
        // Reruns the whole load on a new thread; the shown list is replaced once its message is
        // handled.
        initChannelListData();
    }


}
