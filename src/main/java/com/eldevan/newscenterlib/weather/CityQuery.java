/*
 * Starts with an empty list bound through CityList.bindCityList and rebuilds it from
 * WeatherManager.queryCity after each edit. Blank input leaves the list empty. A picked city opens
 * WeatherMain with the pageIndex this screen received.
 */
package com.eldevan.newscenterlib.weather;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.newscenterlib.BaseActivity;
import com.eldevan.newscenterlib.R;

import java.util.ArrayList;

/** Lists the cities whose name contains the typed text; a pick opens WeatherMain like CityList. */
public class CityQuery extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_city_query);
		CityList.initTitle(this, getString(R.string.label_search_city));
		final ArrayAdapter<String> adapter = CityList.bindCityList(this, (ListView) findViewById(R.id.query_list),
				new ArrayList<String>(), getIntent().getIntExtra("pageIndex", 0));
		EditText input = (EditText) findViewById(R.id.query_input);
		input.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontManagerImpl.getInstance(this).getGeneralSize());
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing before the length check means erasing the input also empties the list.
				adapter.clear();
				// Trimming makes input of only spaces count as blank, so it runs no query.
				String text = s.toString().trim();
				if (text.length() > 0) {
					adapter.addAll(WeatherManager.getInstance(CityQuery.this).queryCity(text));
				}
			}
		});
	}
}
