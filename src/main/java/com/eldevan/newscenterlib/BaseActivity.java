/*
 * Base activity for the news center screens that gathers the shared constants (preference keys,
 * intent extra keys, load modes, integer message codes) and reports each resume and pause to Umeng
 * analytics. Subclasses override refreshUI, which the nested NetworkRecevice receiver calls only
 * when NetworkUtils reports a connection; nothing in this class registers that receiver.
 */
package com.eldevan.newscenterlib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.eldevan.newscenterlib.network.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
	public static final String TAG = "family";
	public static final String NULL = "null";
	public static final String YOUSHENG_CHANNEL_ID = "34";


	// config field name
	public final static String CONFIG = "family_config";
	public static final String CONFIG_VERSION = "version";
	/**
	 * ChannelAdapter and ChannelListAdapter read this key through PreferenceUtils and apply it as
	 * a pixel text size, falling back to the font manager's level-5 news center size when it is
	 * unset.
	 */
	public static final String CONFIG_FIELD_FONTSIZE = "fontsize";
	public static final String CONFIG_FIELD_FONTSIZE_LEVEL = "fontsize_LEVEL";
	public static final String CONFIG_FIELD_ARTICLE_DETAIL_FONTSIZE = "articl_detail_fontsize";
	public static final String CONFIG_FIELD_NEWS_PICTURE_MODE = "news_picture_mode";
	public static final String CONFIG_FIELD_NEWS_ICON_MODE = "news_icon_mode";
	public static final String CONFIG_FIELD_NEWS_PUSH_PHONE = "news_push_phone";
	public static final String CONFIG_FIELD_NEWS_PHONE_SOUND = "news_phone_sound";
	public static final String CONFIG_FIELD_NEWS_PHONE_QUAKE = "news_phone_quake";
	public static final String CONFIG_FIELD_LAUNCHER_MODE = "launcher_mode";
	public static final String CONFIG_FIELD_UPDATE_ALL_CHANNEL = "update_allchannel_time";
	public static final String CONFIG_FIELD_UPDATE_RECOMMEND_CHANNEL = "update_recomchannel_time";
	public static final String CONFIG_FIELD_FRIST_ENTRY = "frist_entry";
	public static final String CONFIG_FIELD_REFRESH_FRIST_ENTITY = "frist_entity";
	public static final String CONFIG_FIELD_REFRESH_RECOM_ARTICLE = "recom_article_time";
	public static final String CONFIG_FIELD_REFRESH_COMMON_ARTICLE = "article_time";
	public static final String CONFIG_FIELD_YOUSHENG_PLAY_MODE = "yousheng_play_mode";

	public static final int ALWAYS_LOAD_MODE = 0;
	public static final int ONLY_NETWORK_LOAD_MODE = 1;
	public static final int NEVER_LOAD_MODE = 2;


	public static final String CREATE_DATE = "2016-12-30 10:12:12";

	/**
	 * 24 * 3600 * 1000 = 86,400,000, below Integer.MAX_VALUE, so this int does not overflow;
	 * multiplying it by 25 or more in int arithmetic would.
	 */
	public static final int DAY_MILLISECOND = 24 * 3600 * 1000;


	public final static String RECOMM_ARTICLE = "10000";
	public final static String THIRDCHANNEL = "1";


	/**
	 * intent extras
	 */
	public static final String EXTRAS_CHANNEL_ID = "id";
	public static final String EXTRAS_CHANNEL_NAME = "name";
	public static final String EXTRAS_DETAILARTICLE = "article";
	public static final String EXTRAS_ARTICLES = "articles";
	public static final String EXTRAS_INDEX = "index";
	public static final String EXTRAS_ALLCHANNEL = "extras";
	public static final String EXTRAS_RESULT_STRING = "result_string";
	public static final String EXTRAS_SETTING_ITEM = "setting_item";
	public static final String EXTRAS_ISTHIRDCHANNEL = "isThirdChannel";


	/**
	 * Each of the nineteen codes from here to NONETWORK is distinct (256 to 281, plus 512), so a
	 * switch over them has no duplicate case.
	 */
	public static final int RPEPARE_DATA = 512;
	public static final int DOWNLOAD_CHANNELJSON = 256;
	public static final int READFILEED = 257;
	public static final int RECOMMENED_READFILEED = 265;
	public static final int DOWNLOAD_ARTICLEJSON = 259;
	public static final int DETAIL_LOAD_IMAGE = 260;
	public static final int DETAIL_DOWNLOAD_IMAGE = 261;
	public static final int FORRESULT = 262;
	public static final int AUTO_INCREMENT = 263;
	public static final int INITDATA_COMPLETE = 264;
	public static final int DELAY_AFTER_HIDDEN = 273;
	public static final int READ_ARTICLE_CONTENT = 274;

	public static final int PARSE_FAILED = 275;
	public static final int DOWNLOAD_FAIL = 276;
	public static final int LISTVIEW_DOWNLOAD = 277;
	public static final int NODATA_LOAD_MORE = 278;
	public static final int DOWNLOAD_ALLCHANNEL = 279;
	public static final int LOAD_PROGRESS = 281;

	public static final int  mDelay = 5000;
	public static final int  mConnectionDelay = 10000;

	public final static int NONETWORK = 280;

	@Override
	protected void onCreate(Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Empty hook that NetworkRecevice calls once a connection is present; subclasses put their
	 * reload or redraw here.
	 */
	public void refreshUI() {
	}
	/**
	 * Non-static inner class, so it holds the enclosing activity and can call its refreshUI;
	 * broadcasts received while disconnected are ignored.
	 */
	class NetworkRecevice extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(NetworkUtils.isConnected(context)){
				refreshUI();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so analytics sees every subclass's visible
		// session; subclasses overriding these must call super to keep the pairing.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
