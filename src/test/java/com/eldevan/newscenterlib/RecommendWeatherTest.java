/*
 * Checks the weather header on NewsPagerActivity. When slot zero holds a record, the header shows
 * it, refreshes it from the server and writes the refresh back. Tapping the header starts
 * WeatherMain. When slot zero is empty, the header shows placeholders until a place is set on
 * LocationClient; after that the located city is fetched and stored in slot zero.
 */
package com.eldevan.newscenterlib;

import static org.junit.Assert.*;

import com.baidu.location.LocationClient;
import com.eldevan.AppTest;
import com.eldevan.newscenterlib.weather.WeatherAttribute;
import com.eldevan.newscenterlib.weather.WeatherMain;
import com.eldevan.newscenterlib.weather.WeatherManager;

import org.junit.After;
import org.junit.Test;

/** The recommended tab's weather header. */
public class RecommendWeatherTest extends AppTest {

    /**
     * The place on LocationClient is static, so it is cleared after each test to keep a place set
     * here from reaching a later test.
     */
    @After
    public void noPlace() {
        LocationClient.setPlace(null, null, null);
    }

    @Test
    public void headerShowsSlotZeroRefreshedAndOpensWeather() throws Exception {
        WeatherManager wm = WeatherManager.getInstance(mContext);
        // Slot zero is seeded with stale temperature and code values, so the assertions below can
        // only pass if the activity refreshed from the server.
        WeatherAttribute w = wm.getRemoteWeater("上海", 0);
        w.temp0 = "0~0℃";
        w.code0 = "9";
        wm.updateWeatherRecord(w, 0);
        final NewsPagerActivity a = start(NewsPagerActivity.class, null);
        // The fetch lands asynchronously, so waitFor polls for it; an assert made right after
        // start could still see the stale value.
        waitFor(() -> "4~10℃".equals(text(a, R.id.weather_temperature)));
        assertEquals("上海", text(a, R.id.weather_address));
        assertEquals("多云", text(a, R.id.weather_detail));
        assertEquals("4~10℃", wm.queryWeatherRecord(0).temp0);
        click(a, R.id.weatherLayout);
        assertEquals(WeatherMain.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void withoutSlotZeroTheLocatedCityIsFetchedAndStored() throws Exception {
        NewsPagerActivity a = start(NewsPagerActivity.class, null);
        assertEquals("当前位置", text(a, R.id.weather_address));
        assertEquals("-~-℃", text(a, R.id.weather_temperature));

        LocationClient.setPlace("广东省", "深圳市", "南山区");
        final NewsPagerActivity b = start(NewsPagerActivity.class, null);
        waitFor(() -> "深圳".equals(text(b, R.id.weather_address)));
        assertEquals("15~23℃", text(b, R.id.weather_temperature));
        assertEquals("深圳", WeatherManager.getInstance(mContext).queryWeatherRecord(0).cityName);
    }
}
