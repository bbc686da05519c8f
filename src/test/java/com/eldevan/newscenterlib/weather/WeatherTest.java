/*
 * Tests the weather module against StubServer. It covers WeatherHttp's five-day fetch and city
 * code storage, and WeatherMain's paged city slots. Cities are added, replaced and removed through
 * Provincial, CityList, CityQuery and CityRemove, each page refreshes into its own slot, and
 * WeatherMain locates a city when none is stored. WeatherManager records are keyed by page index
 * and persist across activity starts within a test. WeatherMain's private page list is read by
 * reflection. The static LocationClient place is cleared after each test.
 */
package com.eldevan.newscenterlib.weather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.eldevan.AppTest;
import com.eldevan.newscenterlib.R;
import com.eldevan.newscenterlib.cache.NewsSharedPreference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.StubServer;

public class WeatherTest extends AppTest {

    @After
    public void noPlace() {
        LocationClient.setPlace(null, null, null);
    }

    /** The stub server's weather entry i (edited in place). */
    private JSONObject serverCity(int i) throws Exception {
        Field f = StubServer.class.getDeclaredField("mData");
        f.setAccessible(true);
        // The returned object is the server's own data, so puts and removes on it change what
        // later fetches answer.
        return ((JSONObject) f.get(mServer)).getJSONArray("weather").getJSONObject(i);
    }

    private WeatherManager wm() {
        return WeatherManager.getInstance(mContext);
    }

    /** A stored record with stale weather, as an earlier fetch left it. */
    private void store(String city, int page) {
        // The fetched record gets a stale temperature before it is saved, so a fresh value shown
        // later can only come from a refresh.
        WeatherAttribute w = wm().getRemoteWeater(city, page);
        w.temp0 = "0~0℃";
        wm().updateWeatherRecord(w, page);
    }

    @SuppressWarnings("unchecked")
    private static View page(WeatherMain a, int i) throws Exception {
        Field f = WeatherMain.class.getDeclaredField("weatherViews");
        f.setAccessible(true);
        // weatherViews is private, so it is read by reflection to get the View of page i.
        return ((List<View>) f.get(a)).get(i);
    }

    private static String temp(WeatherMain a, int i) throws Exception {
        TextView t = (TextView) page(a, i).findViewById(R.id.day_temp);
        // Returns null when the page has no day_temp view; tests use that to mean the slot shows
        // no weather.
        return t == null ? null : t.getText().toString();
    }

    private static boolean shown(View page, int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static Intent weather(int page, String city) {
        return new Intent().putExtra("pageIndex", page).putExtra("cityName", city);
    }

    @Test
    public void httpGivesFiveDaysAndStoresTheCode() throws Exception {
        // The changed code has to come back through getCode, which shows the fetch stores the
        // reply's code keyed by city name.
        serverCity(4).put("code", "999");
        WeatherAttribute w = WeatherHttp.getInstance(mContext).getWeatherInfo(null, "深圳");
        assertEquals("深圳", w.cityName);
        assertEquals("15~23℃", w.temp0);
        assertEquals("晴", w.text0);
        assertEquals("16~22℃", w.temp2);
        assertNotNull(w.date4);
        assertEquals("999", wm().getCode("深圳"));

        assertNull(WeatherHttp.getInstance(mContext).getWeatherInfo(null, "火星"));
        // With one of five days removed, the fetch returns null. The stored code also stays the
        // earlier one instead of 888, so a short reply stores nothing.
        serverCity(0).put("code", "888").getJSONArray("days").remove(4);
        assertNull(WeatherHttp.getInstance(mContext).getWeatherInfo(null, "北京"));
        assertEquals("101010100", wm().getCode("北京"));
    }

    @Test
    public void addCityThroughProvincesAndCities() throws Exception {
        // A saved location alone does not fill slot zero: page 0 shows the not-set tip, not the
        // locating view.
        NewsSharedPreference.getInstance(mContext).saveWeatherLocation("北京");
        WeatherMain main = start(WeatherMain.class, null);
        assertTrue(shown(page(main, 0), R.id.Not_set_tip));
        assertFalse(shown(page(main, 0), R.id.Automatic_positioning));
        click(main, R.id.addWeather);
        Intent i = next(main);
        assertEquals(Provincial.class.getName(), i.getComponent().getClassName());

        Provincial prov = start(Provincial.class, i);
        ListView list = (ListView) prov.findViewById(R.id.cityquery);
        assertEquals(wm().getCitysDatasKeySet().length, list.getAdapter().getCount());
        // Clicking the capital item of row 19 passes that province's name on as cityName.
        list.getAdapter().getView(19, null, list).findViewById(R.id.provincial_capital_item).performClick();
        i = next(prov);
        assertEquals("广东", i.getStringExtra("cityName"));

        CityList cities = start(CityList.class, i);
        list = (ListView) cities.findViewById(R.id.cityquery);
        assertEquals("广州", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        i = next(cities);

        final WeatherMain shown = start(WeatherMain.class, i);
        waitFor(() -> "13~22℃".equals(temp(shown, 0)));
        assertEquals("广州", wm().queryWeatherRecord(0).cityName);
        assertEquals("广州", text(shown, R.id.common_topbar_title));
        // Counts the children of day_temp's grandparent in the filled page.
        assertEquals(6, ((android.view.ViewGroup) page(shown, 0).findViewById(R.id.day_temp).getParent().getParent()).getChildCount());
    }

    @Test
    public void queryFindsCityByPartOfName() {
        // pageIndex 1 is carried through to the intent that WeatherMain receives.
        CityQuery q = start(CityQuery.class, new Intent().putExtra("pageIndex", 1));
        ListView list = (ListView) q.findViewById(R.id.query_list);
        ((TextView) q.findViewById(R.id.query_input)).setText("州");
        // A character shared by many city names matches more than five of them, and a rarer one
        // matches exactly one, so the query matches any part of a name.
        assertTrue(list.getAdapter().getCount() > 5);
        ((TextView) q.findViewById(R.id.query_input)).setText("杭");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent i = next(q);
        assertEquals(WeatherMain.class.getName(), i.getComponent().getClassName());
        assertEquals("杭州", i.getStringExtra("cityName"));
        assertEquals(1, i.getIntExtra("pageIndex", 0));
    }

    @Test
    public void storedPagesRenderAndRefreshEachInItsOwnPage() throws Exception {
        store("北京", 0);
        store("上海", 2);
        // The activity starts on empty page 1, yet pages 0 and 2 are still refreshed, and page 1
        // stays without a record or weather.
        final WeatherMain main = start(WeatherMain.class, weather(1, null));
        waitFor(() -> "-6~3℃".equals(temp(main, 0)) && "4~10℃".equals(temp(main, 2)));
        assertEquals("-6~3℃", wm().queryWeatherRecord(0).temp0);
        assertEquals("上海", wm().queryWeatherRecord(2).cityName);
        assertNull(wm().queryWeatherRecord(1));
        assertNull(temp(main, 1));

        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        assertEquals("上海", text(main, R.id.common_topbar_title));
        // The record is deleted before the update click, so its return shows the refresh stores
        // the page's city anew.
        wm().deleteWeatherRecord(2);
        page(main, 2).findViewById(R.id.update_layout).performClick();
        waitFor(() -> wm().queryWeatherRecord(2) != null);
        assertEquals("上海", wm().queryWeatherRecord(2).cityName);

        // With no active network, the update click toasts no_network instead of fetching.
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page(main, 2).findViewById(R.id.update_layout).performClick();
        assertEquals(mContext.getString(R.string.no_network), toast());
    }

    private ListView menu(WeatherMain main) {
        // Opens the options dialog. Its items are replace at 0, remove at 1 and add at 2, as the
        // clicks below show.
        click(main, R.id.common_topbar_option);
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.common_menu_list);
    }

    @Test
    public void menuReplacesRemovesAndAdds() throws Exception {
        store("北京", 0);
        WeatherMain main = start(WeatherMain.class, null);
        ListView list = menu(main);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        Intent i = next(main);
        assertEquals(Provincial.class.getName(), i.getComponent().getClassName());
        // Add targets page 1, the first page with no record, since page 0 is stored.
        assertEquals(1, i.getIntExtra("pageIndex", -1));
        assertEquals(mContext.getString(R.string.weather_add_city),
                text(start(Provincial.class, i), R.id.common_topbar_title));

        menu(main).performItemClick(null, 0, 0);
        i = next(main);
        assertEquals(0, i.getIntExtra("pageIndex", -1));
        Provincial prov = start(Provincial.class, i);
        assertEquals(mContext.getString(R.string.weather_replace_city), text(prov, R.id.common_topbar_title));
        ListView provinces = (ListView) prov.findViewById(R.id.cityquery);
        provinces.getAdapter().getView(19, null, provinces).findViewById(R.id.provincial_capital_item).performClick();
        CityList cities = start(CityList.class, next(prov));
        ((ListView) cities.findViewById(R.id.cityquery)).performItemClick(null, 0, 0);
        i = next(cities);
        // the old city's refresh of the same slot must never land after the new city
        for (int n = 0; n < 6; n++) {
            // Each round re-stores the old city in slot zero before starting with the replacing
            // intent. It waits, sleeps and idles, then checks that slot zero and the page still
            // hold the new city. Repeating the round six times gives a late refresh of the old
            // city several chances to land.
            store("北京", 0);
            final WeatherMain replaced = start(WeatherMain.class, i);
            waitFor(() -> "13~22℃".equals(temp(replaced, 0)));
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("13~22℃", temp(replaced, 0));
            assertEquals("广州", wm().queryWeatherRecord(0).cityName);
        }

        menu(main).performItemClick(null, 1, 1);
        CityRemove rm = start(CityRemove.class, next(main));
        assertTrue(text(rm, R.id.remove_info).contains("广州"));
        // Confirming removes the slot zero record and returns to WeatherMain.
        click(rm, R.id.remove_confirm);
        assertNull(wm().queryWeatherRecord(0));
        assertEquals(WeatherMain.class.getName(), next(rm).getComponent().getClassName());
    }

    @Test
    public void nextFreePageForAdd() throws Exception {
        store("北京", 0);
        store("上海", 1);
        WeatherMain main = start(WeatherMain.class, null);
        menu(main).performItemClick(null, 2, 2);
        assertEquals(2, next(main).getIntExtra("pageIndex", -1));

        store("上海", 4);
        // Started on stored page 4, the menu lists two items instead of three.
        assertEquals(2, menu(start(WeatherMain.class, weather(4, null))).getAdapter().getCount());
    }

    @Test
    public void fetchLandsInItsOwnPageWhenTheUserSwipesMeanwhile() throws Exception {
        final WeatherMain main;
        synchronized (mServer) { // the fetch waits for the server until the user has swiped
            main = start(WeatherMain.class, weather(0, "广州"));
            ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        }
        // The result must land in page 0, the page that asked, even though page 1 is now the one
        // shown.
        waitFor(() -> "13~22℃".equals(temp(main, 0)));
        assertEquals("广州", wm().queryWeatherRecord(0).cityName);
        assertNull(wm().queryWeatherRecord(1));
        assertNull(temp(main, 1));
    }

    @Test
    public void failedFetchToastsAndShowsAddPromptAgain() throws Exception {
        final WeatherMain main = start(WeatherMain.class, weather(0, "火星"));
        // An unknown city makes the fetch fail: a toast appears, page 0 shows the add prompt
        // again, and nothing is stored.
        waitFor(() -> mContext.getString(R.string.weather_getinfo_failed).equals(toast()));
        assertTrue(shown(page(main, 0), R.id.Not_set_tip));
        assertNull(wm().queryWeatherRecord(0));
    }

    @Test
    public void offlineNeitherLocatesNorAdds() throws Exception {
        LocationClient.setPlace("浙江省", "杭州市", "西湖区");
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WeatherMain main = start(WeatherMain.class, null);
        // Offline, page 0 shows the network view even though a place is set. Pressing add only
        // toasts no_network and stores nothing.
        assertTrue(shown(page(main, 0), R.id.network));
        assertFalse(shown(page(main, 0), R.id.add_lyaout));
        page(main, 0).findViewById(R.id.addWeather).performClick();
        assertEquals(mContext.getString(R.string.no_network), toast());
        assertNull(wm().queryWeatherRecord(0));
    }

    @Test
    public void locatesWhenNoCityIsStored() throws Exception {
        LocationClient.setPlace("浙江省", "杭州市", "西湖区");
        final WeatherMain main = start(WeatherMain.class, null);
        // With a place set and nothing stored, the located city is fetched into slot zero,
        // announced by a toast, and saved as the weather location.
        waitFor(() -> "2~9℃".equals(temp(main, 0)));
        assertEquals(String.format(mContext.getString(R.string.weather_location_sucess_toast), "杭州"), toast());
        assertEquals("杭州", wm().queryWeatherRecord(0).cityName);
        assertEquals("杭州", NewsSharedPreference.getInstance(mContext).getWeatherLocation());
    }

    @Test
    public void withoutAPlaceLocatingKeepsShowing() throws Exception {
        WeatherMain main = start(WeatherMain.class, null);
        // Without a place, page 0 keeps the locating view while page 1 shows the not-set tip.
        assertTrue(shown(page(main, 0), R.id.Automatic_positioning));
        assertFalse(shown(page(main, 0), R.id.Not_set_tip));
        assertTrue(shown(page(main, 1), R.id.Not_set_tip));
    }
}
