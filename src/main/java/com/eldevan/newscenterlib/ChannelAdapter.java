/*
 * Grid adapter for the subscribed channel tiles, sized so two tiles fit per row after the screen
 * margins. It binds each ChannelModel's name and large icon, and renders an entry flagged
 * bAddChannel as the add tile. updateChannels only replaces the backing list, so the caller must
 * then call notifyDataSetChanged, as ChannelFragment does from its main-looper handler.
 */
package com.eldevan.newscenterlib;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.newscenterlib.model.ChannelModel;
import com.eldevan.newscenterlib.utils.BitmapUtil;
import com.eldevan.newscenterlib.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends BaseAdapter {

	private Resources mResources;
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder mHolder = null;
	private List<ChannelModel> mChannels;
	private int mItemWidth;

	private int mIconHeight;
	private int mTitleHeight;
	private int mItemHeight;
	private int mFontSize;

	/**
	 * 静态内部类Holder
	 *
	 */
	private static class ViewHolder{
		private ImageView  mChannelIcon;
		private TextView mChannelTitle;
	}

	public ChannelAdapter(Context context) {
		mContext = context;
		mResources = mContext.getResources();
		// The font size is read once here, so a changed setting only shows in adapters created
		// afterwards.
		mFontSize = PreferenceUtils.getInstance(mContext).getInt(BaseActivity.CONFIG_FIELD_FONTSIZE,
				FontManagerImpl.getInstance(mContext).getGeneralSizeNewsCenter(FontManagerImpl.TEXT_LEVEL_5));
		mInflater = LayoutInflater.from(mContext);
		mChannels = new ArrayList<ChannelModel>();

		mResources = mContext.getResources();
		DisplayMetrics mDMetrics = mResources.getDisplayMetrics();
		int screenWidth = mDMetrics.widthPixels;
		int mitemMaring = mResources.getDimensionPixelSize(R.dimen.channel_margin);
		int mitemMaring2 = mResources.getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		// Tile width is half of what remains after both horizontal margins and one gap: with a
		// 1080 px screen, 32 px margins and a 16 px gap, (1080 - 64 - 16) / 2 = 500, giving a 500
		// px square icon, a 125 px title strip and a 625 px tile.
		mItemWidth = (screenWidth - mitemMaring2 * 2 - mitemMaring)/2;

		mIconHeight = mItemWidth;
		mTitleHeight = mItemWidth/4;
		mItemHeight = mIconHeight + mTitleHeight;
	}

	public List<ChannelModel> getChannels() {
		return mChannels;
	}

	public void updateChannels(final List<ChannelModel> channels){
		// Null or empty input keeps the current list instead of clearing it; ChannelFragment
		// always passes at least the add entry.
		if(channels == null || channels.size() <= 0) return;
		mChannels.clear();
		mChannels.addAll(channels);
	}

	@Override
	public int getCount() {
		return mChannels.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		// Sizes and font are applied only when a row is first inflated; recycled rows keep them,
		// and mHolder is reassigned on every call either way.
		if(contentView == null){

			mHolder = new ViewHolder();
			contentView = mInflater.inflate(R.layout.channel_item, null);
			mHolder.mChannelIcon = (ImageView) contentView.findViewById(R.id.channel_icon);
			mHolder.mChannelTitle = (TextView) contentView.findViewById(R.id.channel_title);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
			contentView.setLayoutParams(params);
			LinearLayout.LayoutParams pamas =  new LinearLayout.LayoutParams(mIconHeight, mIconHeight);
			pamas.gravity = Gravity.CENTER_HORIZONTAL;
			mHolder.mChannelIcon.setLayoutParams(pamas);
			mHolder.mChannelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
			contentView.setTag(mHolder);

		}else{
			mHolder = (ViewHolder) contentView.getTag();
		}
		final ChannelModel channel=mChannels.get(position);
		if(!channel.bAddChannel){
			mHolder.mChannelTitle.setText(channel.getName());
			// The default background and cleared image are set before any load so a recycled tile
			// never keeps the previous channel's icon, including when this channel has none.
			mHolder.mChannelIcon.setBackgroundResource(R.drawable.default_icon);
			mHolder.mChannelIcon.setImageDrawable(null);
			if(channel.getChannelBigIcon()!=null&&channel.getChannelBigIcon().length()!=0){
				// The stored icon path is appended to a fixed upload base and handed to BitmapUtil
				// together with the target view.
				String imageUrl = "http://media.example/public/Uploads/"+channel.getChannelBigIcon();
				BitmapUtil.getImageDrawable(mContext, null, mHolder.mChannelIcon, imageUrl);
			}

		} else {
			// The add tile uses a fixed icon and string resource and ignores the model's name.
			mHolder.mChannelIcon.setBackgroundResource(R.drawable.add_icon);
			mHolder.mChannelIcon.setImageDrawable(null);
			mHolder.mChannelTitle.setText(mResources.getString(R.string.allchannel_add));
		}
		return contentView;
	}

	 Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
		public void handleMessage(Message msg) {
    		notifyDataSetChanged();
    	};
	 };


}
