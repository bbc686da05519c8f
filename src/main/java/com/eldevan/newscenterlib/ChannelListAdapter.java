/*
 * List adapter for the recommended channels, with a subscribe toggle on each row. Row sizes are
 * derived from HeightManager's list item height. Each button click flips the channel's
 * subscription in ChannelManager, swaps the button image and toggles the channel in mChanngedMap,
 * whose size getChanngedSize returns. updateRecomChannelList is synchronized; it replaces the
 * list, clears the change map and redraws.
 */
package com.eldevan.newscenterlib;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;
import com.eldevan.newscenterlib.cache.ChannelManager;
import com.eldevan.newscenterlib.model.ChannelModel;
import com.eldevan.newscenterlib.utils.BitmapUtil;
import com.eldevan.newscenterlib.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ChannelModel> mRecomChannels;
    /**
     * The model is both key and value, so the map works as a set of channels toggled an odd number
     * of times since the last list update.
     */
    private Map<ChannelModel, ChannelModel> mChanngedMap = new HashMap<ChannelModel, ChannelModel>();

    private int mItemHeight;
    private int mIconBgHeight;
    private int mIconHeight;
    private int mBtnHeight;
    private int mIconBaseMargin;
    private int mFontSize;
    private int mHintSize;
    private ViewHolder mHolder;

    static class ViewHolder {
        private ImageView channelIcon;
        private TextView channelName;
        private Button channelSubscribe;
    }

    public ChannelListAdapter(Context context) {
        this.mContext = context;
        this.mItemHeight = HeightManager.getInstance(context).getListItemHeight(true);

        // With a 200 px item: icon background 180, icon 126, button height 84 (so 252 wide, three
        // times its height), base margin 9; each int cast truncates.
        mIconBgHeight = (int) (mItemHeight * 9.0 / 10.0);
        mIconHeight = (int) (mIconBgHeight * 7.0 / 10.0);
        mBtnHeight = mIconHeight * 2 / 3;

        mIconBaseMargin = (int) (mIconBgHeight * 1.0 / 20);

        mFontSize = PreferenceUtils.getInstance(mContext).getInt(BaseActivity.CONFIG_FIELD_FONTSIZE,
                FontManagerImpl.getInstance(mContext).getGeneralSizeNewsCenter(FontManagerImpl.TEXT_LEVEL_5));

        mHintSize = FontManagerImpl.getInstance(context).getListHintSize();

        mRecomChannels = new ArrayList<ChannelModel>();
        mChanngedMap.clear();
    }

    public synchronized void updateRecomChannelList(final List<ChannelModel> recomChannel) {
        // Null keeps the list as it is, but an empty list clears it, unlike
        // ChannelAdapter.updateChannels.
        if (recomChannel == null) return;
        // Clearing the change map resets getChanngedSize to 0 for the new list.
        mChanngedMap.clear();
        mRecomChannels.clear();
        mRecomChannels.addAll(recomChannel);
        notifyDataSetChanged();
    }

    public int getChanngedSize() {
        return mChanngedMap.size();
    }

    @Override
    public int getCount() {
        return mRecomChannels != null ? mRecomChannels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null instead of throwing.
        return (mRecomChannels == null) || (position >= mRecomChannels.size()) ? null
                : mRecomChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.channeledite_item, null);
            mHolder = new ViewHolder();
            mHolder.channelIcon = (ImageView) convertView.findViewById(R.id.channel_icon);
            mHolder.channelName = (TextView) convertView.findViewById(R.id.channel_name);
            mHolder.channelSubscribe = (Button) convertView.findViewById(R.id.subscribe);

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
            convertView.setLayoutParams(params);
            RelativeLayout.LayoutParams pamas = new RelativeLayout.LayoutParams(mIconHeight, mIconHeight);
            // Icon margins are twice the base margin left and right and two thirds of it top and
            // bottom: base 9 gives 18 and 6.
            pamas.setMargins(mIconBaseMargin * 2, mIconBaseMargin * 2 / 3, mIconBaseMargin * 2, mIconBaseMargin * 2 / 3);
            mHolder.channelIcon.setLayoutParams(pamas);

            RelativeLayout.LayoutParams pamas2 = new RelativeLayout.LayoutParams(mBtnHeight * 3, mBtnHeight);
            mHolder.channelSubscribe.setLayoutParams(pamas2);

            mHolder.channelName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
            mHolder.channelSubscribe.setTextSize(TypedValue.COMPLEX_UNIT_PX, mHintSize);
            convertView.setTag(mHolder);

        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        final ChannelModel channelModel = mRecomChannels.get(position);
        mHolder.channelName.setText(channelModel.getName());
        // A new listener is set on every bind so a recycled row's button acts on the channel now
        // shown there, captured as the final channelModel.
        mHolder.channelSubscribe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A second tap on the same channel removes it again, so the map holds only net
                // changes.
                if (mChanngedMap.containsKey(channelModel)) {
                    mChanngedMap.remove(channelModel);
                } else {
                    mChanngedMap.put(channelModel, channelModel);
                }
                // Subscription is read from ChannelManager at click time and flipped; only the
                // clicked view's background changes, so no notifyDataSetChanged is needed.
                if (ChannelManager.getInstance(mContext).isSubscriped(channelModel)) {
                    ChannelManager.getInstance(mContext).deleteOneChannel(channelModel);
                    v.setBackgroundResource(R.drawable.icon_add_channel);
                } else {
                    ChannelManager.getInstance(mContext).addOneChannel(channelModel);
                    v.setBackgroundResource(R.drawable.icon_added_channel);
                }
            }
        });
        // The button image is reset from ChannelManager on every bind so recycled rows show the
        // current channel's state.
        if (ChannelManager.getInstance(mContext).isSubscriped(channelModel)) {
            mHolder.channelSubscribe.setBackgroundResource(R.drawable.icon_added_channel);
        } else {
            mHolder.channelSubscribe.setBackgroundResource(R.drawable.icon_add_channel);
        }
        if (channelModel.getChannelBigIcon() != null && (channelModel.getChannelBigIcon().length() != 0)) {
            String imageUrl = "http://media.example/public/Uploads/" + channelModel.getChannelBigIcon();
            BitmapUtil.getImageDrawable(mContext, null, mHolder.channelIcon, imageUrl);
        } else {
            // With no icon, the image and its tag are cleared so a recycled row drops the previous
            // channel's icon.
            mHolder.channelIcon.setTag(null);
            mHolder.channelIcon.setImageDrawable(null);
        }
        return convertView;
    }

}
