/*
 * Lists the cities of the chosen province from WeatherManager. initTitle and bindCityList are
 * package-level static helpers shared with CityQuery. The search button opens CityQuery. The
 * pageIndex extra passes through unchanged to whichever screen comes next.
 */
package com.eldevan.newscenterlib.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;
import com.eldevan.common.widget.TopBarView;
import com.eldevan.newscenterlib.BaseActivity;
import com.eldevan.newscenterlib.R;

import java.util.List;

/** The cities of the province passed as cityName; a pick opens WeatherMain for it on pageIndex. */
public class CityList extends BaseActivity implements View.OnClickListener {
	/**
	 * Defaults to 0 when the extra is absent; it is only forwarded, never used here.
	 */
	private int pageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_city_classify);
		pageIndex = getIntent().getIntExtra("pageIndex", 0);
		String province = getIntent().getStringExtra("cityName");
		initTitle(this, province);
		((TextView) findViewById(R.id.info)).setTextSize(TypedValue.COMPLEX_UNIT_PX, FontManagerImpl.getInstance(this).getGeneralSize());
		findViewById(R.id.search).setOnClickListener(this);
		bindCityList(this, (ListView) findViewById(R.id.cityquery),
				WeatherManager.getInstance(this).getCitys(province), pageIndex);
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(this, CityQuery.class);
		i.putExtra("pageIndex", pageIndex);
		// With CLEAR_TOP, an existing CityQuery in the task is reused and the activities above it
		// are finished, instead of stacking a second one.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	/**
	 * The title bar's cancel button finishes the activity that owns it.
	 */
	static void initTitle(final Activity activity, String title) {
		TopBarView titleView = (TopBarView) activity.findViewById(R.id.titleView);
		titleView.setTitleSize();
		titleView.setTitle(title);
		titleView.setOnCancelListener(new TopBarView.OnCancelClickListener() {
			@Override
			public void onCancelClickListener() {
				activity.finish();
			}
		});
	}

	/** Shows the cities in weather_citylist_item rows; a tap opens WeatherMain with cityName and pageIndex. */
	static ArrayAdapter<String> bindCityList(final Activity activity, ListView list, final List<String> citys, final int pageIndex) {
		final Context c = activity;
		// The adapter keeps the passed list as its backing store, so CityQuery's clear and addAll
		// change that list and notify the view.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(c, R.layout.weather_citylist_item, R.id.city_name, citys) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows keep their old settings, so the text size and height are reapplied
				// on every bind, not only when a row is created.
				View row = super.getView(position, convertView, parent);
				((TextView) row.findViewById(R.id.city_name)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						FontManagerImpl.getInstance(c).getListGeneralSize());
				row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						HeightManager.getInstance(c).getListItemHeight(true)));
				return row;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, WeatherMain.class);
				// The name is read from the adapter at tap time, so in CityQuery it is the current
				// filtered entry, not a stale one.
				intent.putExtra("cityName", (String) parent.getItemAtPosition(position));
				intent.putExtra("pageIndex", pageIndex);
				// If a WeatherMain is already in the task, the screens above it, this one
				// included, are closed and it receives the new city.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
			}
		});
		return adapter;
	}
}
