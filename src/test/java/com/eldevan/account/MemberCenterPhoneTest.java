/*
 * Exercises binding and unbinding the mobile number from MemberCenter. Binding sends an SMS and
 * keeps a dialog open until a broadcast on "action.bind.phone.result" reports the outcome by type.
 * Type 50 stores and shows the number, 51 toasts a failure and 52 a refusal, and no reply within
 * 61 seconds toasts a network error. Account 10002 starts without a number and 10001 with one, so
 * unbinding is tested on 10001, where the change must reach both the local store and the server.
 */
package com.eldevan.account;

import static com.eldevan.account.mms.MessageSenderTest.lastSms;
import static com.eldevan.account.mms.MessageSenderTest.phone;
import static com.eldevan.account.mms.MessageSenderTest.sent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.eldevan.AppTest;
import com.eldevan.common.account.AccountColumnDef;
import com.eldevan.common.account.AccountController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class MemberCenterPhoneTest extends AppTest {
    @Before
    public void setUp() {
        phone(mContext, TelephonyManager.SIM_STATE_READY);
    }

    /** Taps the mobile row and the button of the dialog it opens. */
    private static void tapMobileRow(MemberCenter a) {
        click(a, R.id.mobile_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // Running the main looper's queued tasks lets work posted by the dialog click, such as
        // sending the SMS, finish before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void result(int type) {
        mContext.sendBroadcast(new Intent("action.bind.phone.result").putExtra("type", type)
                .putExtra("mobile", "13912345678"));
        // Without idling, the registered receiver would not yet have handled the broadcast when
        // the test checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindSendsSmsAndShowsTheBoundNumber() {
        login("10002", "5678");
        MemberCenter a = start(MemberCenter.class, null);
        assertEquals(a.getString(R.string.not_set), text(a, R.id.mobile));
        tapMobileRow(a);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("10690000", lastSms().getDestinationAddress());
        assertEquals("RY#3#clientid#10002", sent());
        result(50);
        // The bound number is shown masked: its first five digits are kept and the other six
        // replaced by stars.
        assertEquals("13912******", text(a, R.id.mobile));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A freshly started MemberCenter shows the same masked number, so the result was stored
        // and not only drawn.
        assertEquals("13912******", text(start(MemberCenter.class, null), R.id.mobile));
    }

    @Test
    public void bindRefusedFailedTimedOutOrWithoutSim() {
        login("10002", "5678");
        MemberCenter a = start(MemberCenter.class, null);
        phone(mContext, TelephonyManager.SIM_STATE_ABSENT);
        // Clearing the recorded SMS makes the null lastSms() below prove that this tap sent
        // nothing.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        tapMobileRow(a);
        assertEquals(a.getString(R.string.sms_fail_with_no_sim2), toast());
        assertNull(lastSms());
        phone(mContext, TelephonyManager.SIM_STATE_READY);
        tapMobileRow(a);
        result(52);
        assertEquals(a.getString(R.string.bind_phone_refuse), toast());
        result(51);
        assertEquals(a.getString(R.string.bind_phone_fail), toast());
        tapMobileRow(a);
        // Advancing the clock 61 seconds with no broadcast drives the timeout path: toast, dialog
        // closed, number unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(a.getString(R.string.net_exception), toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(a.getString(R.string.not_set), text(a, R.id.mobile));
    }

    @Test
    public void bindResultFromAnotherAppIsIgnored() throws Exception {
        login("10002", "5678");
        MemberCenter a = start(MemberCenter.class, null);
        tapMobileRow(a);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        // Installing the package lets createPackageContext succeed, so the broadcast comes from
        // another app's context.
        shadowOf(mContext.getPackageManager()).installPackage(other);
        mContext.createPackageContext("com.other.app", 0).sendBroadcast(new Intent("action.bind.phone.result")
                .putExtra("type", 50).putExtra("mobile", "13912345678"));
        shadowOf(Looper.getMainLooper()).idle();
        // A success result sent from another package is not applied to the screen.
        assertEquals(a.getString(R.string.not_set), text(a, R.id.mobile));
    }

    @Test
    public void unbindClearsTheStoredAndServerMobile() throws Exception {
        login("10001", "1234");
        final MemberCenter a = start(MemberCenter.class, null);
        assertEquals("13800******", text(a, R.id.mobile));
        tapMobileRow(a);
        waitFor(() -> text(a, R.id.mobile).equals(a.getString(R.string.not_set)));
        assertEquals("", AccountController.getInstance(mContext).getAccountInfo(mContext, true).mobile);
        // Logging in again returns the server's copy, whose mobile is now empty as well.
        assertEquals("", login("10001", "1234").mobile);
    }

    @Test
    public void unbindFailsWithAnOldSession() throws Exception {
        login("10001", "1234");
        // Overwriting the stored session id with "old" makes the server reject the unbind request.
        AccountController.getInstance(mContext).updateDataByC(mContext, "old", AccountColumnDef.C_ACCOUNT_SESSIONID);
        final MemberCenter a = start(MemberCenter.class, null);
        tapMobileRow(a);
        waitFor(() -> a.getString(R.string.unbind_fail).equals(toast()));
        assertEquals("13800******", text(a, R.id.mobile));
        // Both the screen and the local store keep the original number after the refused unbind.
        assertEquals("13800138000", AccountController.getInstance(mContext).getAccountInfo(mContext, true).mobile);
    }
}
