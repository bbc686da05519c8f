/*
 * Reads and writes channel rows through the content provider at NewsProvider.CHANNEL_CONTENT_URI,
 * converting between cursor or ContentValues columns and ChannelModel objects. One process-wide
 * instance is created on the first getInstance call and holds the single Context used for every
 * resolver call. getChannelList and addOneChannel use the same thirteen column names, with the
 * model's big icon stored under newChannelIcon, so a change to one mapping must be mirrored in the
 * other. isSubscriped reports whether a row with a channel's id exists, and deleteOneChannel
 * removes rows by that same id.
 */
package com.eldevan.newscenterlib.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eldevan.newscenterlib.model.ChannelModel;

import java.util.ArrayList;
import java.util.List;

public class ChannelManager {
	private Context mContext = null;
	private static ChannelManager SInstance = null;

	/**
	 * Keeps the application context when one is available, so the singleton does not hold on to
	 * the Activity or Service passed by the first caller; only a null application context falls
	 * back to the given one.
	 */
	private ChannelManager(Context context) {
		if (mContext == null) {
			Context applicationContext = context.getApplicationContext();
			if (applicationContext != null) {
				mContext = applicationContext;
			} else {
				mContext = context;
			}
		}
	}

	/**
	 * Synchronized so two threads calling first at once cannot build two instances; the context
	 * argument matters only on the very first call and is ignored afterwards.
	 */
	synchronized static public ChannelManager getInstance(Context context) {
		if (SInstance == null) {
			SInstance = new ChannelManager(context);
		}
		return SInstance;
	}

	/**
	 * Returns one model per provider row in cursor order, and a null or empty cursor gives an
	 * empty list. If any step throws, the exception is printed and the rows read so far are
	 * returned, so a failure midway yields a partial list rather than an error.
	 */
	public List<ChannelModel> getChannelList() {
		List<ChannelModel> result = new ArrayList<ChannelModel>();
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					NewsProvider.CHANNEL_CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						String id = cursor.getString(cursor
								.getColumnIndex("id"));
						String name = cursor.getString(cursor
								.getColumnIndex("name"));
						String channelIcon = cursor.getString(cursor
								.getColumnIndex("channelIcon"));
						String newChannelIcon = cursor.getString(cursor
								.getColumnIndex("newChannelIcon"));
						String attentionCount = cursor.getString(cursor
								.getColumnIndex("attentionCount"));
						String bizAccountId = cursor.getString(cursor
								.getColumnIndex("bizAccountId"));
						String channelDesc = cursor.getString(cursor
								.getColumnIndex("channelDesc"));
						String backColor = cursor.getString(cursor
								.getColumnIndex("backColor"));
						String isRecommend = cursor.getString(cursor
								.getColumnIndex("isRecommend"));
						String isThirdChannel = cursor.getString(cursor
								.getColumnIndex("isThirdChannel"));
						String priority = cursor.getString(cursor
								.getColumnIndex("priority"));
						String isvalid = cursor.getString(cursor
								.getColumnIndex("isvalid"));
						String accountDesc = cursor.getString(cursor
								.getColumnIndex("accountDesc"));
						ChannelModel channel = new ChannelModel();
						channel.setId(id);
						channel.setName(name);
						channel.setChannelIcon(channelIcon);
						channel.setChannelBigIcon(newChannelIcon);
						channel.setAttenticonCount(attentionCount);
						channel.setBizAccountId(bizAccountId);
						channel.setChannelDesc(channelDesc);
						channel.setBackColor(backColor);
						channel.setIsRecommend(isRecommend);
						channel.setIsThirdChannel(isThirdChannel);
						channel.setPriority(priority);
						channel.setIsvalid(isvalid);
						channel.setAccountDesc(accountDesc);
						result.add(channel);
					} while (cursor.moveToNext());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor whether the loop finished or threw.
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Insert failures are printed and swallowed, so callers get no signal that the row was not
	 * written.
	 */
	public void addOneChannel(ChannelModel channel) {
		ContentValues values = new ContentValues();
		values.put("id", channel.getId());
		values.put("name", channel.getName());
		values.put("channelIcon", channel.getChannelIcon());
		values.put("newChannelIcon", channel.getChannelBigIcon());
		values.put("attentionCount",
				channel.getAttenticonCount());
		values.put("bizAccountId",
				channel.getBizAccountId());
		values.put("channelDesc", channel.getChannelDesc());
		values.put("backColor", channel.getBackColor());
		values.put("isRecommend", channel.getIsRecommend());
		values.put("isThirdChannel",
				channel.getIsThirdChannel());
		values.put("priority", channel.getPriority());
		values.put("isvalid", channel.getIsvalid());
		values.put("accountDesc", channel.getAccountDesc());
		try {
			mContext.getContentResolver().insert(
					NewsProvider.CHANNEL_CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void deleteOneChannel(ChannelModel channel) {
		String where = "id =?";
		// Concatenating with an empty string turns the id into text; a null id becomes the literal
		// "null" and matches only a row whose id is that text.
		String[] selectArgs = { "" + channel.getId() };
		mContext.getContentResolver().delete(
				NewsProvider.CHANNEL_CONTENT_URI, where, selectArgs);
	}

	/**
	 * True when the provider returns at least one row with this channel's id; a query failure or a
	 * null cursor reports false.
	 */
	public boolean isSubscriped(ChannelModel channel) {
		boolean isSub = false;
		Cursor cursor = null;
		String where = "id =?";
		String[] selectArgs = { "" + channel.getId() };
		try {
			cursor = mContext.getContentResolver().query(
					NewsProvider.CHANNEL_CONTENT_URI, null, where, selectArgs,
					null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					isSub = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isSub;
	}

}
