/*
 * Keeps one weather forecast per page slot and the city codes sent by the server in SQLite, behind
 * a process-wide singleton that also holds the province/city list parsed from a raw resource. The
 * weather table's columns are generated from WeatherAttribute's public fields by reflection, and
 * the same field array copies rows into and out of objects. onUpgrade does nothing, so a new field
 * reaches only databases created after it. getRemoteWeater joins the parts: it resolves a code,
 * fetches through WeatherHttp, writes the result to a slot and records that slot in shared
 * preferences.
 */
package com.eldevan.newscenterlib.weather;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.LinearLayout;

import com.eldevan.common.ui.HeightManager;
import com.eldevan.newscenterlib.R;
import com.eldevan.newscenterlib.cache.NewsSharedPreference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Five weather record slots (pages 0 to 4) and the server's city codes in SQLite; the province/city
 * list with default codes from res/raw/cities.txt ("province city:code city:code ..." per line).
 */
public class WeatherManager {
	public static final String EXTRA_ADD = "extra_add";
	private static final String T_WEATHER = "weather";
	private static final String T_CODE = "citycode";
	private static final String PREF = "weather_manager";
	private static final String PREF_PAGE = "last_page";
	/**
	 * The CREATE TABLE statement and both row copies iterate this one array, so column names
	 * always match field names. Every field must be a String, as the cast in updateWeatherRecord
	 * and getString in queryWeatherRecord require.
	 */
	private static final Field[] FIELDS = WeatherAttribute.class.getFields();
	/**
	 * Order matters because kind returns the first keyword found: "雨夹雪" contains both 雪 and 雨, and
	 * since 雪 is checked first it maps to index 0.
	 */
	private static final String[] KEYS = {"雪", "雨", "云", "阴", "晴"};
	/**
	 * ICONS and BGS run parallel to KEYS, with a sixth entry for text that has no keyword. Indexes
	 * 2 and 3 share the cloudy drawable.
	 */
	private static final int[] ICONS = {R.drawable.weather_ic_snow, R.drawable.weather_ic_rain,
			R.drawable.weather_ic_cloudy, R.drawable.weather_ic_cloudy, R.drawable.icon_weather_sunny, R.drawable.weather_ic_other};
	private static final int[] BGS = {R.drawable.weather_bg_snow, R.drawable.weather_bg_rain,
			R.drawable.weather_bg_cloudy, R.drawable.weather_bg_cloudy, R.drawable.weather_bg_sunny, R.drawable.weather_bg_other};
	private static WeatherManager sInstance;

	private Context mContext;
	private SQLiteOpenHelper mDbHelper;
	/**
	 * mCitys maps each province to its cities in file order, kept by LinkedHashMap. mCodes maps a
	 * city name to the default code from the file. Both are filled by initCityAreaCache.
	 */
	private LinkedHashMap<String, List<String>> mCitys = new LinkedHashMap<String, List<String>>();
	private HashMap<String, String> mCodes = new HashMap<String, String>();

	public static class WeatherBean {
		public String day, date, low, high, text, code;
	}

	private WeatherManager(Context context) {
		// Holding the application context keeps the singleton from keeping the caller's activity
		// alive.
		mContext = context.getApplicationContext();
		mDbHelper = new SQLiteOpenHelper(mContext, "weather.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The page primary key lets a slot hold at most one row, which the replace in
				// updateWeatherRecord relies on to overwrite.
				StringBuilder sql = new StringBuilder("CREATE TABLE " + T_WEATHER + " (page INTEGER PRIMARY KEY");
				for (Field f : FIELDS) {
					sql.append(", ").append(f.getName()).append(" TEXT");
				}
				db.execSQL(sql.append(")").toString());
				// Name is the key, so insertCityCode's replace overwrites the code of a name that
				// is already stored.
				db.execSQL("CREATE TABLE " + T_CODE + " (name TEXT PRIMARY KEY, code TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		initCityAreaCache();
	}

	/**
	 * Only the first caller's context is used. Later contexts are ignored until clear.
	 */
	public static synchronized WeatherManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new WeatherManager(context);
		}
		return sInstance;
	}

	/** Drops the instance and its city cache; the next getInstance reads them again. */
	public static synchronized void clear() {
		sInstance = null;
	}

	public synchronized void initCityAreaCache() {
		// A map with any entry counts as loaded, so every call after the first reads nothing.
		if (!mCitys.isEmpty()) return;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					mContext.getResources().openRawResource(R.raw.cities), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// For example, "P c1:01 c2:02" gives P mapped to [c1, c2], with c1 mapped to 01
				// and c2 to 02. Blank lines and a province with no cities have fewer than two
				// tokens and are skipped.
				String[] parts = line.trim().split("\\s+");
				if (parts.length < 2) continue;
				List<String> citys = new ArrayList<String>();
				for (int i = 1; i < parts.length; i++) {
					String[] city = parts[i].split(":");
					citys.add(city[0]);
					// Each token needs a colon, or city[1] is out of range. A city listed under
					// two provinces keeps the code from the later line.
					mCodes.put(city[0], city[1]);
				}
				mCitys.put(parts[0], citys);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Object[] getCitysDatasKeySet() {
		return mCitys.keySet().toArray();
	}

	public List<String> getCitys(String province) {
		List<String> citys = mCitys.get(province);
		// A known province returns the cached list itself, so a caller that changes it changes the
		// cache.
		return citys == null ? new ArrayList<String>() : citys;
	}

	/** Every city whose name contains the text, in file order. */
	public List<String> queryCity(String text) {
		List<String> result = new ArrayList<String>();
		for (List<String> citys : mCitys.values()) {
			for (String city : citys) {
				// An empty text matches every city, since contains("") is true.
				if (city.contains(text)) result.add(city);
			}
		}
		return result;
	}

	/** The code the server gave for the name, else the data file's, else null. */
	public String getCode(String cityName) {
		String code = queryOne("SELECT code FROM " + T_CODE + " WHERE name=?", cityName);
		return code != null ? code : mCodes.get(cityName);
	}

	/** The name stored (or listed in the data file) for the code; the given name when there is none. */
	public String codeQueryCityName(String cityCode, String name) {
		String stored = queryOne("SELECT name FROM " + T_CODE + " WHERE code=?", cityCode);
		if (stored != null) return stored;
		// This is a linear scan. If several names share the code, the one returned depends on
		// HashMap iteration order.
		for (Map.Entry<String, String> e : mCodes.entrySet()) {
			if (e.getValue().equals(cityCode)) return e.getKey();
		}
		return name;
	}

	private String queryOne(String sql, String arg) {
		Cursor c = mDbHelper.getReadableDatabase().rawQuery(sql, new String[] {arg});
		// Only the first row's first column is read. No row gives null.
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	public static void insertCityCode(Context context, String name, String code) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("code", code);
		// replace inserts the pair or overwrites the code already stored for the name.
		getInstance(context).mDbHelper.getWritableDatabase().replace(T_CODE, null, cv);
	}

	public static void updateCityCode(Context context, String name, String code) {
		ContentValues cv = new ContentValues();
		cv.put("code", code);
		// update changes only an existing row. A name with no row writes nothing, unlike
		// insertCityCode.
		getInstance(context).mDbHelper.getWritableDatabase().update(T_CODE, cv, "name=?", new String[] {name});
	}

	public WeatherAttribute queryWeatherRecord(int page) {
		Cursor c = mDbHelper.getReadableDatabase().query(T_WEATHER, null, "page=?",
				new String[] {String.valueOf(page)}, null, null, null);
		WeatherAttribute weather = null;
		try {
			if (c.moveToFirst()) {
				weather = new WeatherAttribute();
				for (Field f : FIELDS) {
					f.set(weather, c.getString(c.getColumnIndex(f.getName())));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		// null when the slot has no row.
		return weather;
	}

	/** Stores the record in the slot, stamped with the current time; the slot becomes getWeatherPage. */
	public void updateWeatherRecord(WeatherAttribute weather, int page) {
		// The stamp is written into the caller's object as well as the row.
		weather.updateTime = getFormatDate();
		ContentValues cv = new ContentValues();
		cv.put("page", page);
		try {
			for (Field f : FIELDS) {
				cv.put(f.getName(), (String) f.get(weather));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		mDbHelper.getWritableDatabase().replace(T_WEATHER, null, cv);
		mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putInt(PREF_PAGE, page).commit();
	}

	public void deleteWeatherRecord(int page) {
		// Other slots are not renumbered, so deleting a page leaves a gap.
		mDbHelper.getWritableDatabase().delete(T_WEATHER, "page=?", new String[] {String.valueOf(page)});
	}

	/** Number of slots holding a record. */
	public int getAddCity() {
		// This counts rows, not the highest page: with slots 0 and 2 filled it returns 2.
		return (int) DatabaseUtils.queryNumEntries(mDbHelper.getReadableDatabase(), T_WEATHER);
	}

	/** Fetches the city's forecast and stores it in the slot; null when the fetch fails. Blocking. */
	public WeatherAttribute getRemoteWeater(String cityName, int index) {
		// getCode may give null for a name known nowhere, and it is passed on as is. The stored
		// code is then looked up again from the name the fetch returned.
		WeatherAttribute weather = WeatherHttp.getInstance(mContext).getWeatherInfo(getCode(cityName), cityName);
		if (weather != null) {
			weather.cityCode = getCode(weather.cityName);
			updateWeatherRecord(weather, index);
		}
		return weather;
	}

	/** The slot updateWeatherRecord wrote last. */
	public static int getWeatherPage(Context context) {
		return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getInt(PREF_PAGE, 0);
	}

	public static void updateDb(Context context) {
		// Only sends WeatherMain.ACTION_UPDATE. No database work happens here.
		context.sendBroadcast(new Intent(WeatherMain.ACTION_UPDATE));
	}

	/** Automatic location is offered until a located city has been saved once. */
	public boolean isLocation() {
		return NewsSharedPreference.getInstance(mContext).getWeatherLocation() == null;
	}

	public static String getFormatDate() {
		// Uses the default locale and time zone and has no year, e.g. "03-07 14:05".
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date());
	}

	/** "2026-12-16" -> "12月16日". */
	public String getDateStr(String date) {
		try {
			return new SimpleDateFormat(mContext.getString(R.string.weather_date_format))
					.format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			// Text that does not parse as yyyy-MM-dd is returned unchanged.
			return date;
		}
	}

	/** Weather code (0-38, 99 unknown) to its text. */
	public String code2char(String code) {
		String[] texts = mContext.getResources().getStringArray(R.array.weather_code_text);
		// A null or non-numeric code makes parseInt throw. If the array has n entries, indexes 0
		// to n-2 are read directly; anything else, such as 99 or -1, gets the last entry.
		int i = Integer.parseInt(code);
		return i >= 0 && i < texts.length - 1 ? texts[i] : texts[texts.length - 1];
	}

	private int kind(String text) {
		for (int i = 0; i < KEYS.length; i++) {
			if (text.contains(KEYS[i])) return i;
		}
		// No keyword gives KEYS.length, which is the extra last index of ICONS and BGS.
		return KEYS.length;
	}

	public int getCurrentWeatherIcon(String text) {
		return ICONS[kind(text)];
	}

	public int getCurrentWeatherBg(String text) {
		return BGS[kind(text)];
	}

	public LinearLayout.LayoutParams getButtonHeightParams() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				HeightManager.getInstance(mContext).getButtonHeight());
	}
}
