/*
 * Drives the live radio screens against StubServer. CNRLiveMain loads schedules into a
 * pull-to-refresh ListView and reloads on a pull; an offline pull produces a toast and a banner. A
 * row opens CNRProgramListActivity, and the play icon opens CNRPlayerActivity, which either plays
 * through the shadow MediaPlayer or toasts and finishes. The server's private JSON is edited in
 * place through reflection, so requests later in the same test see the edits. The main looper is
 * idled by hand after synthetic touches and while waiting for player errors.
 */
package com.eldevan.newscenterlib.cnr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.eldevan.AppTest;
import com.eldevan.newscenterlib.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StubServer;

public class CNRTest extends AppTest {
    /**
     * playIconPlaysTheUrl registers media only for this data source, so reaching STARTED proves
     * the row handed this url to the player.
     */
    private static final String URL = "http://127.0.0.1:18080/cnr/live.mp3";

    /**
     * Returns the object the server holds rather than a copy. Puts and removes on it change the
     * server's later replies, as the empty-schedule and pull cases rely on.
     */
    private JSONObject data() throws Exception {
        Field f = StubServer.class.getDeclaredField("mData");
        f.setAccessible(true);
        return (JSONObject) f.get(mServer);
    }

    private static ListView list(CNRLiveMain a) {
        return (ListView) a.findViewById(R.id.programsListView);
    }

    /** Row i of the list (0 is the refresh header) as the list draws it. */
    private static View row(CNRLiveMain a, int i) {
        // Passing a null convertView makes the adapter build a fresh row, so assertions read that
        // row and not a child laid out on screen.
        return list(a).getAdapter().getView(i, null, list(a));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static CNRLiveMain loaded(final CNRLiveMain a, final int rows) throws Exception {
        // The adapter count includes two positions beyond the schedules, one being the refresh
        // header at 0; for example, 5 schedules give 7.
        waitFor(() -> list(a).getAdapter().getCount() == rows + 2);
        return a;
    }

    private static void pull(ListView lv) {
        long t = SystemClock.uptimeMillis();
        // Sends a press at y 10, then a drag and a release at y 500, all with one timestamp. The
        // long drag is well past the header's height, so the list treats it as a pull.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}}) {
            lv.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
        // Runs the refresh work and layout changes posted by the touch before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int shown(CNRLiveMain a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void listsSchedulesHidesMissingPlayIconAndShowsEmpty() throws Exception {
        CNRLiveMain a = loaded(start(CNRLiveMain.class, null), 5);
        assertEquals(View.GONE, shown(a, R.id.refresh_progress));
        View r = row(a, 1);
        assertEquals("新闻和报纸摘要", text(r, R.id.programName));
        assertEquals("时长:30", text(r, R.id.duration));
        assertEquals(View.VISIBLE, r.findViewById(R.id.playIcon).getVisibility());
        assertEquals(View.GONE, row(a, 2).findViewById(R.id.playIcon).getVisibility());

        // An empty schedules array makes the next activity swap the list for the no-content view.
        data().put("schedules", new JSONArray());
        final CNRLiveMain empty = start(CNRLiveMain.class, null);
        waitFor(() -> shown(empty, R.id.no_content) == View.VISIBLE);
        assertEquals(View.GONE, shown(empty, R.id.programsListView));
    }

    @Test
    public void pullReloadsOfflineToastsAndShowsBanner() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger pulls
        // The activity is built through ActivityController instead of start so that the same
        // instance can be paused and resumed at the end.
        ActivityController<CNRLiveMain> c = Robolectric.buildActivity(CNRLiveMain.class).setup();
        CNRLiveMain a = loaded(c.get(), 5);
        ListView lv = list(a);
        ViewGroup header = (ViewGroup) row(a, 0);
        // Child 1 of the header is the last-update label, which shows the just-updated text after
        // the first load.
        assertEquals("上次更新：刚刚", ((TextView) header.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, shown(a, R.id.detail_article_network_error));
        // Removing one schedule on the server means a successful reload shows four rows, which
        // proves the pull fetched again.
        data().getJSONArray("schedules").remove(0);
        pull(lv);
        loaded(a, 4);
        // After a reload the label switches to an HH:mm time, and the header height is back to 0,
        // which collapses it.
        assertTrue(((TextView) header.getChildAt(1)).getText().toString().matches("上次更新：\\d\\d:\\d\\d"));
        assertEquals(0, header.getLayoutParams().height);
        mServer.stop(); // a pull that gets no answer still ends
        pull(lv);
        // With the server stopped, the pull must still collapse the header, and the four rows from
        // before remain.
        waitFor(() -> header.getLayoutParams().height == 0);
        assertEquals(4, list(a).getAdapter().getCount() - 2);
        // The server is restarted so the next pull fails only for lack of network.
        mServer = StubServer.start(StubServer.PORT);

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network makes the pull toast the refresh-failed text instead of
        // fetching.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        pull(lv);
        assertEquals("刷新失败，请稍后再试", toast());
        // The banner is checked after a pause and resume, which the test relies on for it to
        // appear.
        c.pause().resume();
        assertEquals(View.VISIBLE, shown(a, R.id.detail_article_network_error));
    }

    @Test
    public void rowOpensProgramList() throws Exception {
        CNRLiveMain a = loaded(start(CNRLiveMain.class, null), 5);
        // Position 2 is the second schedule, because position 0 is the header.
        list(a).performItemClick(row(a, 2), 2, 2);
        Intent i = next(a);
        assertEquals(CNRProgramListActivity.class.getName(), i.getComponent().getClassName());
        CNRProgramListActivity p = start(CNRProgramListActivity.class, i);
        assertEquals("新闻纵横", text(p, R.id.common_topbar_title));
        final ListView lv = (ListView) p.findViewById(R.id.cnr_program_list);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        View r = lv.getAdapter().getView(1, null, lv);
        assertEquals("18:00 - 19:00", text(r, R.id.cnr_item_time));
        assertEquals("时长:60", text(r, R.id.cnr_item_duration));
    }

    @Test
    public void playIconPlaysTheUrl() throws Exception {
        // Registers one minute of media for URL so the shadow player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        CNRLiveMain a = loaded(start(CNRLiveMain.class, null), 5);
        row(a, 1).findViewById(R.id.playIcon).performClick();
        final CNRPlayerActivity p = start(CNRPlayerActivity.class, next(a));
        assertEquals("新闻和报纸摘要", text(p, R.id.common_topbar_title));
        waitFor(() -> "正在播放".equals(text(p, R.id.cnr_player_state)));
        // mPlayer is private, so it is read by reflection to check the shadow player's state.
        Field f = CNRPlayerActivity.class.getDeclaredField("mPlayer");
        f.setAccessible(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) f.get(p)).getState());
    }

    @Test
    public void failingUrlToastsAndFinishes() throws Exception {
        // Sets up two failure kinds: setting the bad url throws IOException, while URL prepares
        // but raises an error 1000 ms into playback.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://bad/"), new IOException());
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
        info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), info);
        for (String url : new String[] {"http://bad/", URL}) {
            // Clears earlier toasts so toast() reads the one from this url.
            ShadowToast.reset();
            final CNRPlayerActivity p = start(CNRPlayerActivity.class, new Intent().putExtra("extra_url", url));
            waitFor(() -> {
                // Each poll advances the main looper by 300 ms, so the error scheduled at 1000 ms
                // fires after about four polls.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return p.isFinishing();
            });
            assertEquals("播放失败", toast());
        }
    }
}
