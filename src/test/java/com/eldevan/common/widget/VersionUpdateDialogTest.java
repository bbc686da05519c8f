/*
 * Exercises VersionUpdateDialog against a real loopback HTTP server that serves SIZE bytes, a
 * faked active network and a listener that counts cancels. show() builds and shows a dialog for
 * one update type. press() clicks a button in the latest dialog and drains the main looper. The
 * download runs on a DownloadController thread, and the test paces its progress by releasing
 * permits of mGate. tearDown frees permits and joins that thread so no download outlives its test.
 */
package com.eldevan.common.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldevan.AppTest;
import com.eldevan.common.R;
import com.eldevan.common.downloadmgr.DownloadController;
import com.sun.net.httpserver.HttpServer;
import com.umeng.update.UpdateResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class VersionUpdateDialogTest extends AppTest {
    /**
     * Divisible by 4, so each of the four writes is 10240 bytes and progress moves in steps of
     * 25%.
     */
    private static final int SIZE = 40960;
    private static final String PKG = "com.eldevan.app";
    /**
     * Starts with no permits, so only the first quarter is sent until the test releases more.
     */
    private final Semaphore mGate = new Semaphore(0);
    private HttpServer mFiles;
    private Activity mHost;
    /**
     * Counts calls of the dialog's cancel listener across all shows in one test.
     */
    private int mCancels;

    @Before
    public void setUp() throws Exception {
        // Serves SIZE bytes in quarters; each quarter after the first waits for a permit of mGate.
        mFiles = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mFiles.createContext("/app.apk", ex -> {
            // Declaring the full length up front lets the client compute a percentage before all
            // the bytes arrive.
            ex.sendResponseHeaders(200, SIZE);
            OutputStream os = ex.getResponseBody();
            for (int i = 0; i < 4; i++) {
                try {
                    // The wait is capped at 10 seconds, so a missing release cannot hang the
                    // server thread; the response then ends short.
                    if (i > 0 && !mGate.tryAcquire(10, TimeUnit.SECONDS)) break;
                } catch (InterruptedException e) {
                    break;
                }
                os.write(new byte[SIZE / 4]);
                os.flush();
            }
            os.close();
        });
        mFiles.start();
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
        // Wi-Fi is the default, so a confirm starts the download without the mobile-data prompt.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() throws Exception {
        // The thread is fetched before any permit is released, because the download may finish and
        // unregister right after.
        Thread t = DownloadController.getInstance(mContext).isDownloading(PKG);
        // Nine permits are more than the three that one download can wait for, so any blocked
        // server handler and the download thread can both run to their end.
        mGate.release(9);
        if (t != null) t.join(10000);
        mFiles.stop(0);
    }

    private void network(int type) {
        // A negative type clears the active network, which the dialog sees as no network.
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    private void show(int type) {
        UpdateResponse r = new UpdateResponse();
        r.version = "2.0";
        // The server was bound to port 0, so the system picked a free port, and it is read back
        // here.
        r.path = "http://127.0.0.1:" + mFiles.getAddress().getPort() + "/app.apk";
        r.target_size = String.valueOf(SIZE);
        VersionUpdateDialog d = new VersionUpdateDialog(mHost, r, type);
        d.setTitle("版本更新");
        d.setMessage("新版本2.0");
        d.setPackageName(PKG);
        d.setOnCancelListener(() -> mCancels++);
        d.show();
        // Idling runs whatever show posted, so the views exist before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static String content() {
        return ((TextView) latest().findViewById(R.id.common_confirm_content)).getText().toString();
    }

    private static void press(int id) {
        latest().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ProgressBar bar() {
        return (ProgressBar) latest().findViewById(R.id.progressBar);
    }

    @Test
    public void confirmOnWifiDownloadsTheFile() throws Exception {
        show(VersionUpdateDialog.ALERT_UPDATE);
        assertEquals("新版本2.0", content());
        press(R.id.common_confirm_ok);
        Dialog progress = latest();
        ProgressBar bar = bar();
        // The first quarter is 10240 of 40960 bytes, so the bar holds at 25 until a permit is
        // released.
        waitFor(() -> bar.getProgress() == 25);
        assertEquals("25%", ((TextView) progress.findViewById(R.id.textView_progress)).getText().toString());
        // Three permits let the other three quarters through, after which the progress dialog
        // closes by itself.
        mGate.release(3);
        waitFor(() -> !progress.isShowing());
        assertEquals(100, bar.getProgress());
        assertEquals(SIZE, DownloadController.getInstance(mContext).getDownloadFile(PKG).length());
        // isDownloading returns the running thread for the package, or null once none is running.
        assertNull(DownloadController.getInstance(mContext).isDownloading(PKG));
    }

    @Test
    public void noNetworkToastsAndMobileAsksAgain() {
        network(-1);
        show(VersionUpdateDialog.ALERT_UPDATE);
        press(R.id.common_confirm_ok);
        assertEquals(mContext.getString(R.string.no_network), toast());
        // On mobile data, the first confirm only switches the content to download_sim_message; a
        // second confirm starts the thread.
        network(ConnectivityManager.TYPE_MOBILE);
        show(VersionUpdateDialog.ALERT_UPDATE);
        press(R.id.common_confirm_ok);
        assertEquals(mContext.getString(R.string.download_sim_message), content());
        assertNull(DownloadController.getInstance(mContext).isDownloading(PKG));
        press(R.id.common_confirm_ok);
        assertNotNull(bar());
        assertNotNull(DownloadController.getInstance(mContext).isDownloading(PKG));
    }

    @Test
    public void decliningStoresTheRefusal() {
        // The preference file and keys are read by name, so they must match what the dialog
        // writes.
        SharedPreferences p = mContext.getSharedPreferences("ruyiui_preference", 0);
        show(VersionUpdateDialog.ALERT_UPDATE);
        // Declining an ALERT_UPDATE stores its version and leaves the cancel listener uncalled.
        press(R.id.common_confirm_cancel);
        assertEquals("2.0", p.getString("refused_version", null));
        assertEquals(0, mCancels);
        // Taken before the FORCE_UPDATE refusal, so the stored refused_time can be no earlier than
        // this.
        long before = System.currentTimeMillis();
        show(VersionUpdateDialog.FORCE_UPDATE);
        press(R.id.common_confirm_cancel);
        assertTrue(Long.parseLong(p.getString("refused_time", "0")) >= before);
        // For FORCE_UPDATE, the cancel listener runs once and the dialog then shows the
        // manual_update text.
        assertEquals(1, mCancels);
        assertEquals(mContext.getString(R.string.manual_update), content());
    }

    @Test
    public void showReattachesAndStopPauses() throws Exception {
        show(VersionUpdateDialog.ALERT_UPDATE);
        press(R.id.common_confirm_ok);
        ProgressBar first = bar();
        waitFor(() -> first.getProgress() == 25);
        DownloadController ctrl = DownloadController.getInstance(mContext);
        // Kept so the thread can be joined after the stop.
        Thread t = ctrl.isDownloading(PKG);
        // Showing again during a download gives a new dialog with its own ProgressBar attached to
        // the running download.
        show(VersionUpdateDialog.ALERT_UPDATE);
        Dialog again = latest();
        ProgressBar bar = bar();
        assertNotSame(first, bar);
        // One more quarter moves the reattached bar to 50.
        mGate.release();
        waitFor(() -> bar.getProgress() == 50);
        // Stop toasts, closes the dialog and unregisters the download at once, before its thread
        // has ended.
        press(R.id.btn_stop_download);
        assertEquals(mContext.getString(R.string.downloadHasStopped), toast());
        assertFalse(again.isShowing());
        assertNull(ctrl.isDownloading(PKG));
        // The remaining quarters are released so the stopped thread can finish its read and exit.
        mGate.release(2);
        t.join(10000);
        File file = ctrl.getDownloadFile(PKG);
        // A stopped download leaves no final file. The bytes received so far stay in a '.part'
        // file shorter than SIZE.
        assertFalse(file.exists());
        assertTrue(new File(file.getPath() + ".part").length() < SIZE);
    }
}
