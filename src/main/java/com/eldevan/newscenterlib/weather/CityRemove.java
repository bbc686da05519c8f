/*
 * Shows a confirmation naming the city stored in the weather slot passed as "pageIndex". A tap on
 * the confirm view deletes that slot and reopens WeatherMain on the same page with an empty city
 * name. The index is read once in onCreate and kept in a field, so onClick deletes the same record
 * whose name was shown.
 */
package com.eldevan.newscenterlib.weather;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.newscenterlib.BaseActivity;
import com.eldevan.newscenterlib.R;

/** Asks, then removes the weather record of pageIndex and returns to WeatherMain on that page. */
public class CityRemove extends BaseActivity implements View.OnClickListener {
	private int pageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_city_remove);
		pageIndex = getIntent().getIntExtra("pageIndex", 0);
		CityList.initTitle(this, getString(R.string.weather_remove_city));
		WeatherAttribute weather = WeatherManager.getInstance(this).queryWeatherRecord(pageIndex);
		TextView info = (TextView) findViewById(R.id.remove_info);
		info.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontManagerImpl.getInstance(this).getGeneralSize());
		// An empty slot makes queryWeatherRecord return null, so the message is formatted with an
		// empty city name instead of failing.
		info.setText(getString(R.string.weather_remove_confirm, weather == null ? "" : weather.cityName));
		findViewById(R.id.remove_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		WeatherManager.getInstance(this).deleteWeatherRecord(pageIndex);
		Intent intent = new Intent(this, WeatherMain.class);
		intent.putExtra("cityName", "");
		intent.putExtra("pageIndex", pageIndex);
		// If WeatherMain is already in the task, the activities above it, this one included, are
		// closed instead of a second copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
