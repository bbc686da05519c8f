/*
 * Runs BindRequestDialog as an activity against the stub server. With an account logged in, it
 * shows an alert naming the sender, and each button press posts a bind reply that the test reads
 * back from the server's stored data. Without a login no dialog appears. The launcher's miss-you
 * action shows a confirm dialog with the given text and finishes the activity when its OK view is
 * clicked.
 */
package com.eldevan.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.eldevan.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stubserver.StubServer;

public class BindRequestDialogTest extends AppTest {
    private static final Intent REQUEST = new Intent().putExtra(BindRequestDialog.EXTRA_WEIXIN_ID, "wx01")
            .putExtra(BindRequestDialog.EXTRA_SENDER, "小明");

    /** The bind replies the server stored for 10001. */
    private JSONArray replies() throws Exception {
        // Reads StubServer's private mData by reflection and takes the replies of its first
        // account.
        Field f = StubServer.class.getDeclaredField("mData");
        f.setAccessible(true);
        return ((JSONObject) f.get(mServer)).getJSONArray("accounts").getJSONObject(0).getJSONArray("bind_replies");
    }

    @Test
    public void agreeAndRefuseReachTheServer() throws Exception {
        login("10001", "1234");
        // The first pass presses the positive button and expects agree true, the second the
        // negative and expects false. Replies accumulate, so the count equals n.
        for (int n = 1; n <= 2; n++) {
            start(BindRequestDialog.class, REQUEST);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(d).getMessage().toString().startsWith("小明"));
            d.getButton(n == 1 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            final int count = n;
            // The reply reaches the server off the main thread, so the test polls until the stored
            // list grows.
            waitFor(() -> replies().length() == count);
            JSONObject r = replies().getJSONObject(n - 1);
            assertEquals(n == 1, r.getBoolean("agree"));
            assertEquals("wx01", r.getString("weixin_id"));
            assertEquals("小明", r.getString("sender"));
        }
    }

    @Test
    public void noAccountNoDialogAndMissYouFinishesOnClose() {
        // This test never logs in, and teardown cleared AccountController, so no dialog is
        // expected.
        start(BindRequestDialog.class, REQUEST);
        assertNull(ShadowDialog.getLatestDialog());
        BindRequestDialog a = start(BindRequestDialog.class, new Intent()
                .putExtra(BindRequestDialog.EXTRA_ACTION, BindRequestDialog.ACTION_LAUNCHER_MISS_YOU)
                .putExtra(BindRequestDialog.EXTRA_ACTION_DATA, "想你了"));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("想你了", ((TextView) d.findViewById(R.id.common_confirm_content)).getText().toString());
        assertFalse(a.isFinishing());
        d.findViewById(R.id.common_confirm_ok).performClick();
        // Idles so anything the click posted has run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
