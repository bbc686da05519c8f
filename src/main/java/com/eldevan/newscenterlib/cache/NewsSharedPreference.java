/*
 * Persists small news-center settings and cached values in one private SharedPreferences file
 * named by PREFERENCE_NAME. A single instance, built on the first getInstance call, holds the
 * preferences object and one shared editor. Every save method writes its key through that editor
 * and commits synchronously, and each getter supplies its own default for a key never written.
 * Cached news lists are stored under the raw channel id as key, sharing the same file and key
 * space as the fixed keys declared here.
 */
package com.eldevan.newscenterlib.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class NewsSharedPreference {
	public static String PREFERENCE_NAME = "launcher_preference";
	public static final String INIT_CHANNEL_STATE = "Init_Channel_State";
	public static final String LOCATION = "location";
	public static final String WEATHER_LOADING = "weather_loading";
	public static final String WEATHER_LOCATION_USED = "weather_location_used";
	public static final String USER_LEARNED_UDPATE = "userlearn_update";
	public static final String CHANNEL_RECOMMEND = "channel_recommend";
	public static final String WIFI_AUTO_DOWN="WifiAutoDown";

	private SharedPreferences mSharedPref = null;
	private SharedPreferences.Editor mEditor;

	private static NewsSharedPreference mChildSharedPreference = null;

	private NewsSharedPreference(Context context) {
		mSharedPref = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		mEditor = mSharedPref.edit();
	}

	/**
	 * The first caller's context opens the file; later contexts are ignored.
	 */
	public synchronized static NewsSharedPreference getInstance(Context context) {
		if (mChildSharedPreference == null) {
			mChildSharedPreference = new NewsSharedPreference(context);
		}
		return mChildSharedPreference;

	}

	public void saveDownApk(boolean iswifidown) {
		mEditor.putBoolean(WIFI_AUTO_DOWN, iswifidown);
		// commit writes to disk before returning, so each save blocks the caller; its success flag
		// is ignored.
		mEditor.commit();
	}
	public boolean getDownApk() {		
		// Defaults to true when the flag has never been saved.
		return mSharedPref.getBoolean(WIFI_AUTO_DOWN, true);
	}
	
	public void saveUserLearnedTodaysUpdatePrompt(int day) {
		mEditor.putInt(USER_LEARNED_UDPATE, day);
		mEditor.commit();
	}

	public boolean isUserLearnedTodaysUpdatePrompt(int day) {
		// -1 stands for never saved, so with no stored day only an argument of -1 would match;
		// saving 12 and then asking about 12 gives true, asking about 13 gives false.
		int curday = mSharedPref.getInt(USER_LEARNED_UDPATE, -1);
		return curday == day ? true : false;
	}

	public void saveNewsList(String channelId, String newsList) {
		mEditor.putString(channelId, newsList);
		mEditor.commit();
	}

	public String getNewsList(String channelId) {
		// Returns null when nothing is cached for that channel.
		return mSharedPref.getString(channelId, null);
	}

	public void saveWeatherLocation(String weatherLocation) {
		mEditor.putString(LOCATION, weatherLocation);
		mEditor.commit();
	}

	public String getWeatherLocation() {
		return mSharedPref.getString(LOCATION, null);
	}

	public void saveWeatherLoadingFinishState(int state) {
		mEditor.putInt(WEATHER_LOADING, state);
		mEditor.commit();
	}

	public int getWeatherLoadingFinishState() {
		return mSharedPref.getInt(WEATHER_LOADING, -1);
	}

	public void saveWeatherLocationUsedState(int state) {
		mEditor.putInt(WEATHER_LOCATION_USED, state);
		mEditor.commit();
	}

	public int getWeatherLocationUsedState() {
		return mSharedPref.getInt(WEATHER_LOCATION_USED, -1);
	}

	public void saveChannelRecommend(String state) {
		mEditor.putString(CHANNEL_RECOMMEND, state);
		mEditor.commit();
	}

	public String getChannelRecommend() {
		return mSharedPref.getString(CHANNEL_RECOMMEND, null);
	}

	public void saveInitChannelState() {
		mEditor.putBoolean(INIT_CHANNEL_STATE, true);
		mEditor.commit();
	}

	public boolean isChannelStateInitialized() {
		return mSharedPref.getBoolean(INIT_CHANNEL_STATE, false);
	}
}
