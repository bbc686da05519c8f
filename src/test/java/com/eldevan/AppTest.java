/*
 * Base for Robolectric tests against a local stub server. Before each test it takes the
 * application context and starts StubServer on its fixed port. After each test it stops the server
 * and nulls the static self-typed fields of the listed singletons, so the next test builds them
 * again. start, click and waitFor all idle the main looper, so that posted work has run before a
 * test asserts.
 */
package com.eldevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.eldevan.common.account.AccountController;
import com.eldevan.common.account.AccountModel;
import com.eldevan.common.tool.MyMD5;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Base of the app's tests: a fresh stub server on the address of R.string.server_url, fresh singletons. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer mServer;
    protected Context mContext;

    @Before
    public void startServer() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // A new server per test gives each test freshly started server state.
        mServer = StubServer.start(StubServer.PORT);
    }

    @After
    public void stopServer() throws Exception {
        mServer.stop();
        // Singletons keep the context of the test that made them.
        for (String name : new String[] {"com.eldevan.common.account.AccountController",
                "com.eldevan.common.ui.HeightManager", "com.eldevan.common.ui.FontManagerImpl",
                "com.eldevan.common.downloadmgr.DownloadController", "com.eldevan.newscenterlib.cache.ChannelManager",
                "com.eldevan.newscenterlib.weather.WeatherManager",
                "com.eldevan.newscenterlib.weather.WeatherHttp", "com.eldevan.newscenterlib.cache.NewsSharedPreference"}) {
            // Only static fields whose type is exactly the named class are cleared, such as
            // WeatherManager.sInstance. A listed class that cannot be loaded makes Class.forName
            // throw during teardown.
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType().getName().equals(name)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Logs in through the app's own controller, as RuyiAccountLogin does. */
    protected AccountModel login(String jid, String password) {
        // The password is hashed with MyMD5 before loginServer sees it. The account is then read
        // back through the same controller.
        AccountController.getInstance(mContext).loginServer(mContext, jid, MyMD5.getMD5(password), "");
        return AccountController.getInstance(mContext).getAccountInfo(mContext, true);
    }

    /** Runs the main looper until the condition holds (worker threads post back to it), or fails after 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The condition is checked after every idle, so work that is already done passes on
            // the first pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // The short sleep gives worker threads time to finish before the looper is idled
            // again.
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup takes the activity through creation and resume. The idle then runs anything it
        // posted.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static Intent next(Activity activity) {
        // The shadow hands out each started intent once and gives null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
        // performClick runs the listener at once. The idle runs whatever it posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
