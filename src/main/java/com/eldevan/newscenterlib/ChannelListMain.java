/*
 * Fetches the recommended channels on a background thread, turns each JSON entry into a
 * ChannelModel, and passes the list to a main-thread handler. The handler fills the adapter or
 * shows a no-network toast. The message carries null only when no reply came back; a reply whose
 * result is not 1 yields an empty list, so the screen stays empty and no toast appears. On finish,
 * a non-zero changed count from the adapter sets NewsPagerActivity.channelsChanged.
 */
package com.eldevan.newscenterlib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.eldevan.common.utils.ResponseJson;
import com.eldevan.common.widget.RuyiToast;
import com.eldevan.newscenterlib.model.ChannelModel;
import com.eldevan.newscenterlib.network.NewsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's recommended channels, each with a subscribe toggle. Leaving after a change makes
 * the channel grid reload.
 */
public class ChannelListMain extends BaseActivity {
    private ChannelListAdapter mAdapter;

    /**
     * The handler is bound to the main looper so the adapter is only touched on the UI thread,
     * even though the worker thread sends the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // null: the request failed
            if (msg.obj != null) {
                mAdapter.updateRecomChannelList((List<ChannelModel>) msg.obj);
            } else {
                RuyiToast.show(ChannelListMain.this, R.string.no_network);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_channel_list);
        ArticleDetailActivity.initTopBar(this, getString(R.string.allchannel_add));
        mAdapter = new ChannelListAdapter(this);
        ((ListView) findViewById(R.id.news_channel_list)).setAdapter(mAdapter);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseJson rj = NewsUtils.getRecommendChannelList(ChannelListMain.this);
                List<ChannelModel> channels = null;
                if (rj != null) {
                    channels = new ArrayList<ChannelModel>();
                    if (rj.head.result == 1) {
                        // body is cast to a JSONArray only when result is 1.
                        JSONArray array = (JSONArray) rj.body;
                        for (int i = 0; i < array.length(); i++) {
                            channels.add(toChannel(array.optJSONObject(i)));
                        }
                    }
                }
                mHandler.obtainMessage(0, channels).sendToTarget();
            }
        }).start();
    }

    /** Same keys and priority default as ChannelFragment's first load. */
    private static ChannelModel toChannel(JSONObject data) {
        ChannelModel channel = new ChannelModel();
        // optString returns an empty string for a missing key, so a missing field is stored as
        // empty text.
        channel.setId(data.optString("id"));
        channel.setName(data.optString("name"));
        channel.setBizAccountId(data.optString("bizAccountId"));
        channel.setAttenticonCount(data.optString("attenticonCount"));
        channel.setChannelIcon(data.optString("channelIcon"));
        channel.setChannelBigIcon(data.optString("newChannelIcon"));
        channel.setChannelDesc(data.optString("channelDesc"));
        channel.setBackColor(data.optString("backColor"));
        channel.setIsRecommend(data.optString("isRecommend"));
        channel.setIsThirdChannel(data.optString("isThirdChannel"));
        channel.setIsvalid(data.optString("isvalid"));
        channel.setAccountDesc(data.optString("accountDesc"));
        String priority = data.optString("priority");
        // An empty or missing priority falls back to 0 for channel 43 and to 10000 for any other
        // channel; for example, id 43 with no priority gets 0 and id 7 gets 10000.
        channel.setPriority(priority.length() > 0 ? priority : "43".equals(channel.getId()) ? "0" : "10000");
        return channel;
    }

    @Override
    public void finish() {
        // The flag is set before super.finish, so it is already true when NewsPagerActivity
        // resumes and reads it.
        if (mAdapter.getChanngedSize() > 0) {
            NewsPagerActivity.channelsChanged = true;
        }
        super.finish();
    }
}
