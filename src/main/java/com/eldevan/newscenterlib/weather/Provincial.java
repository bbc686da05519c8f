/*
 * Shows a list of province names, taken from the key set of WeatherManager's city data, so the
 * user can add or replace a weather city. The incoming "pageIndex" extra is read once and passed
 * on in every intent this screen starts. Tapping a row opens CityList for that province, and the
 * search bar opens CityQuery. Back and the title bar's cancel both return to WeatherMain with an
 * empty "cityName". Every one of these intents uses FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.eldevan.newscenterlib.weather;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;
import com.eldevan.common.widget.TopBarView;
import com.eldevan.newscenterlib.BaseActivity;
import com.eldevan.newscenterlib.R;

public class Provincial extends BaseActivity implements View.OnClickListener{
	
	private ImageView mIcon;
	private TextView mInfo;
	private RelativeLayout mSearch_layout;
	private RelativeLayout mSearch;
	
	private ListView cityList;
	private CityAdapter cityAdapter;
	/**
	 * Defaults to 0 when the caller sent no "pageIndex" extra, and is forwarded unchanged so
	 * WeatherMain can return to the same page.
	 */
	private int pageIndex =0;
	private TopBarView mTitleLayoutView;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_city_classify);
		// Runs after setContentView, because findViewById only finds views once the layout is set.
		getView();
		initTile();
	}

	private void initTile() {
		mTitleLayoutView = (TopBarView) findViewById(R.id.titleView);
		mTitleLayoutView.setTitleSize();
		// A missing EXTRA_ADD counts as false, so the title then reads as "replace city".
		if(getIntent().getBooleanExtra(WeatherManager.EXTRA_ADD, false)){
			mTitleLayoutView.setTitle(getString(R.string.weather_add_city));
		}else{
			mTitleLayoutView.setTitle(getString(R.string.weather_replace_city));
		}
		
		mTitleLayoutView.setOnCancelListener(new TopBarView.OnCancelClickListener() {
			
			@Override
			public void onCancelClickListener() {
				// With FLAG_ACTIVITY_CLEAR_TOP, if WeatherMain is already in the task, the
				// activities above it are cleared, this one included.
				Intent intent =new Intent(Provincial.this,WeatherMain.class);
		        intent.putExtra("cityName", "");
		        intent.putExtra("pageIndex", pageIndex);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intent);
			}
		});
	}

	private void getView() {
		pageIndex = getIntent().getIntExtra("pageIndex", 0);
		
		mIcon = (ImageView) findViewById(R.id.icon);
		mInfo = (TextView) findViewById(R.id.info);
		mSearch_layout = (RelativeLayout) findViewById(R.id.search_layout);
		// Row heights and text sizes come from HeightManager and FontManagerImpl, so this screen
		// matches the app's scaled sizes.
		mSearch_layout.setLayoutParams(HeightManager.getInstance(this).getButtonHeightRParams());
		mInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontManagerImpl.getInstance(this).getGeneralSize());
		
		mIcon.setLayoutParams(HeightManager.getInstance(this).getButtonIconParams());
		
		cityList = (ListView) findViewById(R.id.cityquery);
		cityAdapter = new CityAdapter(this);	
		cityList.setAdapter(cityAdapter);
		
		mSearch = (RelativeLayout) findViewById(R.id.search);
		mSearch.setOnClickListener(this);
		cityList.setOnItemClickListener(new CityItemClick());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Only the search bar is registered with this listener, so other ids fall through and do
		// nothing.
		if(v.getId() == R.id.search){
			Intent i = new Intent(Provincial.this, CityQuery.class);
			i.putExtra("pageIndex", pageIndex);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Provincial.this.startActivity(i);	
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		
		// Returning true consumes the back key, so the default back handling never runs. The
		// screen is finished here itself after starting WeatherMain. Any other key goes to super.
		case KeyEvent.KEYCODE_BACK:
			Intent intent =new Intent(Provincial.this,WeatherMain.class);
	        intent.putExtra("cityName", "");
	        intent.putExtra("pageIndex", pageIndex);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
	        Provincial.this.finish();
	        return true;	
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	class CityItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	}
	
	/**
	 * Rows are the entries of the Object array from getCitysDatasKeySet. When that array is null,
	 * the inflater and params stay unset, but the count is 0, so getView is never asked for a row.
	 */
	class CityAdapter extends BaseAdapter{

		private LayoutInflater layoutInflater;
		private Context mContext = null;
		private Object []provinces =null;
		private AbsListView.LayoutParams params;
		CityAdapter(Context context){
			mContext = context;
			provinces = WeatherManager.getInstance(Provincial.this).getCitysDatasKeySet();
			if(provinces!=null){
				layoutInflater  =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,HeightManager.getInstance(mContext).getListItemHeight(true)
						);
			}

		}
		
		@Override
		public int getCount() {
			return (provinces == null)? 0:provinces.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the index itself, not the element. getView reads the row's name straight
			// from provinces.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewCitylayout viewCitylayout = null;
			// The row layout is inflated only when there is no recycled view. Its child views are
			// cached in the tag, so a recycled row skips the lookups and sizing.
			if(convertView == null){
				convertView = layoutInflater.inflate(R.layout.weather_citylist_item, null);
				viewCitylayout = new ViewCitylayout();
				viewCitylayout.name = (TextView) convertView.findViewById(R.id.city_name);
				viewCitylayout.arrow =(ImageView)convertView.findViewById(R.id.arrow);
				viewCitylayout.arrow.setLayoutParams(HeightManager.getInstance(mContext).getArrowParams());
				viewCitylayout.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontManagerImpl.getInstance(mContext).getListGeneralSize());
				viewCitylayout.provincialCapitalItem  =(LinearLayout) convertView.findViewById(R.id.provincial_capital_item);
				viewCitylayout.provincialCapitalItem.setLayoutParams(params);
				convertView.setTag(viewCitylayout);
			}else{
				viewCitylayout = (ViewCitylayout) convertView.getTag();
			}
			
			viewCitylayout.name.setText(provinces[position].toString());
			// The listener is set again on every bind so that it captures this position. A
			// recycled row would otherwise open the province it first showed.
			viewCitylayout.provincialCapitalItem.setOnClickListener(new View.OnClickListener() {
				   public void onClick(View v) {
					    Intent i = new Intent(Provincial.this, CityList.class);
					    // The province name is the key's toString(). "position" is its index in
					    // the key-set array.
					    i.putExtra("cityName", provinces[position].toString());
					    i.putExtra("position", position);
					    i.putExtra("pageIndex", pageIndex);
				        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    Provincial.this.startActivity(i);
					   }
					  });
			
			return convertView;
		}
		
		private class ViewCitylayout{
			TextView name ;
			ImageView arrow;
			LinearLayout provincialCapitalItem;

		}

	}

}
