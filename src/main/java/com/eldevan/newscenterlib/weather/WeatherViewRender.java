/*
 * Turns a WeatherAttribute into five rows. Each day is a weather_day_item whose four text views
 * are filled in the order of ids, and its icon is chosen by passing the day's weather code through
 * WeatherManager.code2char, then getCurrentWeatherIcon.
 */
package com.eldevan.newscenterlib.weather;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.newscenterlib.R;

/** Appends one row per forecast day (week day, date, icon, weather, temperature) to a weatherdetail layout. */
public class WeatherViewRender {

	public static LinearLayout renderWeatherView(Context context, LinearLayout weatherLayout, WeatherAttribute w, int pageIndex) {
		// The first four entries of each inner array line up with ids; the fifth, the weather
		// code, is used only for the icon. Reordering one means reordering the other.
		String[][] days = {
				{w.weak0, w.date0, w.text0, w.temp0, w.code0},
				{w.weak1, w.date1, w.text1, w.temp1, w.code1},
				{w.weak2, w.date2, w.text2, w.temp2, w.code2},
				{w.weak3, w.date3, w.text3, w.temp3, w.code3},
				{w.weak4, w.date4, w.text4, w.temp4, w.code4}};
		int[] ids = {R.id.day_week, R.id.day_date, R.id.day_text, R.id.day_temp};
		WeatherManager manager = WeatherManager.getInstance(context);
		int size = FontManagerImpl.getInstance(context).getGeneralSize();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (String[] day : days) {
			// Passing the parent with attachToRoot false gives the row layout params from
			// weatherLayout, while the row is added explicitly below.
			View row = inflater.inflate(R.layout.weather_day_item, weatherLayout, false);
			for (int i = 0; i < ids.length; i++) {
				TextView text = (TextView) row.findViewById(ids[i]);
				text.setText(day[i]);
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
			((ImageView) row.findViewById(R.id.day_icon)).setImageResource(manager.getCurrentWeatherIcon(manager.code2char(day[4])));
			weatherLayout.addView(row);
		}
		return weatherLayout;
	}
}
