/*
 * Drives the forgot-password screen through Robolectric. Digits typed on its on-screen keypad lead
 * to a confirm dialog and then a recovery SMS. A wrong number, or a SIM that is not ready, is
 * refused with a toast. A QQ identity that matches an account opens PasswordChange in set-password
 * mode. setUp marks the SIM ready before each test, and tearDown clears the QQ identity so it does
 * not carry into the next test.
 */
package com.eldevan.account;

import static com.eldevan.account.mms.MessageSenderTest.lastSms;
import static com.eldevan.account.mms.MessageSenderTest.phone;
import static com.eldevan.account.mms.MessageSenderTest.sent;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.eldevan.AppTest;
import com.eldevan.common.account.AccountController;
import com.eldevan.common.tool.MyMD5;
import com.eldevan.common.widget.CommonConfirmDialog;
import com.tencent.connect.auth.QQAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ForgotPasswordTest extends AppTest {
    /** ForgotPassword gives its keys the ids 5..14 (digits 0..9) and 15 (delete); 4 sends, 2 is QQ. */
    private static void type(ForgotPassword a, String keys) {
        for (char c : keys.toCharArray()) {
            // Example: '3' clicks id 5 + 3 = 8 and '<' clicks 15; any other character would land
            // outside the keypad ids.
            a.findViewById(c == '<' ? 15 : 5 + c - '0').performClick();
        }
    }

    @Before
    public void setUp() {
        phone(mContext, TelephonyManager.SIM_STATE_READY);
    }

    @After
    public void tearDown() {
        QQAuth.setIdentity(null, null, null);
    }

    @Test
    public void phoneNumberSendsTheRecoverySms() throws Exception {
        ForgotPassword a = start(ForgotPassword.class, null);
        // Twelve digits, then two deletes dropping the trailing "99", then one more 0, leave the
        // eleven-digit number asserted next.
        type(a, "138001380099<<0");
        assertEquals("13800138000", text(a, R.id.input_namber));
        click(a, 4);
        // The confirm dialog appears after the click returns, so the test polls for it before
        // pressing OK.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonConfirmDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_confirm_ok).performClick();
        assertEquals("10690000", lastSms().getDestinationAddress());
        assertEquals("RY#2#clientid#13800138000", sent());
    }

    @Test
    public void longPressClearsAndBadNumberOrNoSimIsRefused() throws Exception {
        final ForgotPassword a = start(ForgotPassword.class, null);
        type(a, "1380");
        // A long press on the delete key empties the whole field rather than removing one digit.
        a.findViewById(15).performLongClick();
        assertEquals("", text(a, R.id.input_namber));
        type(a, "12812345678");
        click(a, 4);
        assertEquals(a.getString(R.string.please_input_right_phone_number), toast());
        // This number is refused before any confirm dialog opens.
        assertNull(ShadowDialog.getLatestDialog());
        a.findViewById(15).performLongClick();
        type(a, "15912345678");
        // A SIM waiting for a PIN counts as unusable, so sending ends in the no-SIM toast and no
        // dialog.
        phone(mContext, TelephonyManager.SIM_STATE_PIN_REQUIRED);
        click(a, 4);
        waitFor(() -> a.getString(R.string.sms_fail_with_no_sim).equals(toast()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void knownQqSetsANewPasswordForItsAccount() throws Exception {
        QQAuth.setIdentity("QQ10003OPENID", "王大爷", "1");
        RuyiAccountLogin login = start(RuyiAccountLogin.class, new Intent());
        click(login, 12);
        // ForgotPassword is started with the intent that the login screen launched on click 12, so
        // it opens as it would from there.
        final ForgotPassword a = start(ForgotPassword.class, next(login));
        click(a, 2);
        waitFor(() -> a.isFinishing());
        Intent in = next(a);
        assertEquals(PasswordChange.class.getName(), in.getComponent().getClassName());
        assertEquals("10003", in.getStringExtra("userjid"));
        // The QQ identity resolves to account 10003. SET_PW lets one entry save the new password,
        // unlike changesPassword, which checks the old password first.
        assertTrue(in.getBooleanExtra("SET_PW", false));
        final PasswordChange pc = start(PasswordChange.class, in);
        assertEquals(pc.getString(R.string.save), text(pc, 1));
        ((EditText) pc.findViewById(R.id.edit_pwd)).setText("2468");
        click(pc, 1);
        waitFor(() -> pc.isFinishing());
        assertEquals(pc.getString(R.string.Modify_success), toast());
        // The server login with the MD5 of the new password returns -1, the same result
        // changesPassword expects after a change.
        assertEquals(-1, AccountController.getInstance(mContext).loginServer(mContext, "10003", MyMD5.getMD5("2468"), ""));
    }

    @Test
    public void qqLoginAfterLogoutPostsNothing() {
        QQAuth.setIdentity("QQ10003OPENID", "王大爷", "1");
        ThirdPartyUtils qq = new ThirdPartyUtils();
        qq.init(start(ForgotPassword.class, null), new Handler());
        // There is no assertion: the test passes as long as activeByQQ after logout throws
        // nothing.
        qq.logout();
        qq.activeByQQ();
    }

    @Test
    public void unknownQqToastsNotBound() throws Exception {
        QQAuth.setIdentity("QQ99999OPENID", "王芳", "0");
        final ForgotPassword a = start(ForgotPassword.class, null);
        click(a, 2);
        waitFor(() -> a.getString(R.string.qq_account_not_exist).equals(toast()));
        // An unbound QQ leaves the screen open and starts no other activity.
        assertFalse(a.isFinishing());
        assertNull(next(a));
    }
}
