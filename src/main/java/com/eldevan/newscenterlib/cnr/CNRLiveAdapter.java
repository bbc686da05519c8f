/*
 * Supplies list rows for radio schedule entries, one row per CNRSchedulesModel held in an internal
 * list. The constructor reads the title and hint font sizes once from shared font and preference
 * helpers, and getView applies them when it inflates a row, reusing inflated rows through a
 * ViewHolder stored in the view's tag. Each row shows the program name, its duration after a fixed
 * label, and a play icon only when the entry has a player URL. Tapping that icon opens
 * CNRPlayerActivity with the URL and program name as extras. Callers replace or extend the data
 * with updateComments and must then notify the adapter themselves.
 */
package com.eldevan.newscenterlib.cnr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;
import com.eldevan.newscenterlib.R;
import com.eldevan.newscenterlib.model.CNRSchedulesModel;
import com.eldevan.newscenterlib.utils.PreferenceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class CNRLiveAdapter extends BaseAdapter {
	private FontManagerImpl mFontImpl;
	private ArrayList<CNRSchedulesModel> mCommentList = new ArrayList<CNRSchedulesModel>();
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat mMonthOrDayFormat = new SimpleDateFormat("MM月dd日");
	private Context mContext;
	private Resources mResources;
	private LayoutInflater mInflater;
	private int mIconBgHeight;
	private long mToday;
	private int mTitleFontSize;
	private int mTimeFontSize;
	private boolean mShowArticleLogo;
	private ViewHolder holder;

	public CNRLiveAdapter(Context context) {
		mContext = context;
		mResources = mContext.getResources();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mIconBgHeight = HeightManager.getInstance(context).getListItemHeight(true);
		mFontImpl = FontManagerImpl.getInstance(context);
		// The stored "fontsize" preference wins; the level-5 general size is used only when none
		// is saved.
		this.mTitleFontSize = PreferenceUtils.getInstance(context).getInt(
				"fontsize",
				mFontImpl.getGeneralSize(FontManagerImpl.TEXT_LEVEL_5));
		this.mTimeFontSize = FontManagerImpl.getInstance(context)
				.getListHintSize();
		try {
			// Formatting to a date-only pattern and parsing it back drops the time, so a call at
			// 15:42 yields the millisecond value of midnight that same day in the default time
			// zone; on a ParseException the value stays 0.
			mToday = mDateFormat.parse(mDateFormat.format(new Date()))
					.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public boolean ismShowArticleLogo() {
		return mShowArticleLogo;
	}

	public void setmShowArticleLogo(boolean mShowArticleLogo) {
		this.mShowArticleLogo = mShowArticleLogo;
	}

	public List<CNRSchedulesModel> getCommentList() {
		return mCommentList;
	}

	/**
	 * With append false the list is cleared first, so the result equals the given articles; with
	 * true they are added after the current entries. The call does not notify observers.
	 */
	public synchronized void updateComments(List<CNRSchedulesModel> articles, boolean append) {
		if (append) {
			mCommentList.addAll(articles);
		} else {
			mCommentList.clear();
			mCommentList.addAll(articles);
		}
	}

	public int getCount() {
		return (mCommentList != null ? mCommentList.size() : 0);
	}

	public Object getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside the current list.
		return mCommentList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cnr_main_item, null);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.playIcon);
			holder.programName = (TextView) convertView.findViewById(R.id.programName);
			holder.durationText = (TextView) convertView.findViewById(R.id.duration);
			// Sizes are applied only at inflation; reused rows already carry them.
			holder.programName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mTitleFontSize);
			holder.durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mTimeFontSize);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CNRSchedulesModel entity = mCommentList.get(position);
		if(entity.playerURL == null 
				|| entity.playerURL.length() == 0){
			holder.playIcon.setVisibility(View.GONE);
		}else{
			holder.playIcon.setVisibility(View.VISIBLE);
		}
		holder.programName.setText(entity.programName);
		holder.durationText.setText("时长:" + entity.duration);
		
		// The listener is set on every bind, not only at inflation, because a recycled row now
		// shows a different entry and the closure must capture this one.
		holder.playIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(entity.playerURL != null 
						&& entity.playerURL.length() != 0){
					Intent intent = new Intent();
					intent.setClass(mContext, CNRPlayerActivity.class);
					intent.putExtra("extra_url", entity.playerURL );
					intent.putExtra("extra_title",entity.programName);
					mContext.startActivity(intent);
				}
			}
		});
		

		return convertView;
	}

	static class ViewHolder {
		private ImageView playIcon;
		private TextView programName;
		private TextView durationText;
	}
}
