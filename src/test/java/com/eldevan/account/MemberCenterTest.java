/*
 * Tests MemberCenter for account 10001, the screens it opens, and the keypad login that leads
 * there. Each edit takes the same round trip: open() clicks a row and starts the screen that
 * MemberCenter launched. The test fills that screen in, and back() hands its result to
 * MemberCenter, which saves the change and toasts success. Assertions check the screen, the local
 * account store through stored(), and the server through a fresh login. Saves finish after the
 * click returns, so the tests wait on toasts with waitFor.
 */
package com.eldevan.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.eldevan.AppTest;
import com.eldevan.common.account.AccountController;
import com.eldevan.common.account.AccountModel;
import com.eldevan.common.tool.MyMD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MemberCenterTest extends AppTest {

    private AccountModel stored() {
        // Returns the locally stored account, which the tests expect to be null after a failed
        // login or a logout.
        return AccountController.getInstance(mContext).getAccountInfo(mContext, true);
    }

    private void waitToast(final int resId) throws Exception {
        // Polls until the latest toast equals the given string resource, because results show up
        // only after the click returns.
        waitFor(() -> mContext.getString(resId).equals(toast()));
    }

    private MemberCenter center() {
        login("10001", "1234");
        return start(MemberCenter.class, new Intent());
    }

    /** Runs the screen the row opened and hands its result back to MemberCenter. */
    private <T extends Activity> T open(MemberCenter mc, int row, Class<T> cls) {
        click(mc, row);
        Intent i = next(mc);
        // Fails early if the row launched a different screen than the test expects.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return start(cls, i);
    }

    private void back(MemberCenter mc, Activity screen) {
        assertTrue(screen.isFinishing());
        // Replays the finished screen's result code and intent into MemberCenter's result
        // callback, as if the user had returned from that screen.
        shadowOf(mc).receiveResult(new Intent(mc, screen.getClass()), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    private void keys(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
    }

    @Test
    public void logsInOnTheKeypadAndOpensMemberCenter() throws Exception {
        RuyiAccountLogin a = start(RuyiAccountLogin.class, new Intent());
        // Submitting with an empty account field toasts that the account must not be empty.
        keys(a, 14);
        assertEquals("帐户不能为空", toast());
        // Ids 0 to 9 type digits. Id 14 first confirms the account 10001, then submits the
        // password 1234.
        keys(a, 1, 0, 0, 0, 1, 14, 1, 2, 3, 4, 14);
        waitToast(R.string.login_success);
        assertEquals("10001", stored().user_jid);
        assertEquals(MemberCenter.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongPasswordStoresNothing() throws Exception {
        RuyiAccountLogin a = start(RuyiAccountLogin.class, new Intent());
        keys(a, 1, 0, 0, 0, 1, 14, 1, 2, 3, 5, 14);
        waitToast(R.string.login_fail);
        // A failed login leaves no local account and keeps the login screen open.
        assertNull(stored());
        assertFalse(a.isFinishing());
    }

    @Test
    public void showsTheStoredAccount() {
        MemberCenter mc = center();
        assertEquals("张建国", text(mc, R.id.nickname));
        assertEquals("男", text(mc, R.id.gender));
        assertEquals(mc.getString(R.string.common_member), text(mc, R.id.member_level));
        assertEquals("5200", text(mc, R.id.value));
        assertEquals("天天开心", text(mc, R.id.signature));
        assertEquals("13800******", text(mc, R.id.mobile));
        assertEquals("10001", text(mc, R.id.ruyi_jid));
        assertEquals("(" + mc.getString(R.string.ruyi_start_Password) + ")" + mc.getString(R.string.Modify),
                text(mc, R.id.password));
        assertEquals("1950年3月15日", text(mc, R.id.birthday));
    }

    @Test
    public void withoutAccountAsksToLogIn() {
        // The activity is created without any login, so it finds no stored account, toasts and
        // finishes.
        MemberCenter mc = Robolectric.buildActivity(MemberCenter.class).create().get();
        assertEquals(mc.getString(R.string.login_first), toast());
        assertTrue(mc.isFinishing());
    }

    private void edit(MemberCenter mc, int row, String value) {
        EditMember em = open(mc, row, EditMember.class);
        ((EditText) em.findViewById(R.id.edit_name)).setText(value);
        click(em, R.id.common_happy_confirm);
        back(mc, em);
    }

    @Test
    public void editsNickname() throws Exception {
        MemberCenter mc = center();
        EditMember em = open(mc, R.id.nickname_layout, EditMember.class);
        ((EditText) em.findViewById(R.id.edit_name)).setText(" ");
        click(em, R.id.common_happy_confirm);
        assertEquals(em.getString(R.string.editmember_save_fail), toast());
        assertFalse(em.isFinishing());
        edit(mc, R.id.nickname_layout, "老张");
        waitToast(R.string.updata_info_success);
        assertEquals("老张", text(mc, R.id.nickname));
        assertEquals("老张", stored().nickname);
        // A new login shows that the server holds the new nickname as well.
        assertEquals("老张", login("10001", "1234").nickname);
    }

    @Test
    public void editsSignature() throws Exception {
        MemberCenter mc = center();
        edit(mc, R.id.signature_layout, "身体健康");
        waitToast(R.string.updata_info_success);
        assertEquals("身体健康", text(mc, R.id.signature));
        assertEquals("身体健康", login("10001", "1234").signature);
        // Resetting toasts keeps waitToast from matching the success toast left by the first edit.
        ShadowToast.reset();
        edit(mc, R.id.signature_layout, "");
        waitToast(R.string.updata_info_success);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Saving an empty signature still toasts success and closes the dialog, yet the stored
        // signature keeps its previous value.
        assertEquals("身体健康", stored().signature);
    }

    @Test
    public void picksAvatar() throws Exception {
        MemberCenter mc = center();
        ContactChooseIcon ci = open(mc, R.id.avatar_layout, ContactChooseIcon.class);
        AdapterView<?> grid = (AdapterView<?>) ci.findViewById(R.id.img_grid);
        // Grid position 4 maps to head_face_05, the fifth face, and the server records icon 4.
        grid.performItemClick(null, 4, 0);
        back(mc, ci);
        waitToast(R.string.updata_info_success);
        ImageView avatar = (ImageView) mc.findViewById(R.id.avatar);
        assertEquals(R.drawable.head_face_05, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertEquals(4, login("10001", "1234").icon);
    }

    @Test
    public void switchesGender() throws Exception {
        MemberCenter mc = center();
        click(mc, R.id.gender_layout);
        Dialog d = ShadowDialog.getLatestDialog();
        ((AdapterView<?>) d.findViewById(R.id.dialog_body_list)).performItemClick(null, 1, 0);
        waitToast(R.string.updata_info_success);
        assertEquals("女", text(mc, R.id.gender));
        AccountModel m = login("10001", "1234");
        // List item 1 shows 女 and is stored as gender 0. The unchanged nickname shows the update
        // left the other fields alone.
        assertEquals(0, m.gender);
        assertEquals("张建国", m.nickname);
    }

    private Dialog dateDialog(MemberCenter mc, boolean lunar, int y, int m, int d) {
        click(mc, R.id.birthday_layout);
        Dialog dlg = ShadowDialog.getLatestDialog();
        if (lunar) {
            // Lunar mode is switched on before the pickers are set, so the chosen values are saved
            // as a lunar date.
            dlg.findViewById(R.id.common_date_lunar).performClick();
        }
        ((NumberPicker) dlg.findViewById(R.id.common_date_year)).setValue(y);
        ((NumberPicker) dlg.findViewById(R.id.common_date_month)).setValue(m);
        ((NumberPicker) dlg.findViewById(R.id.common_date_day)).setValue(d);
        dlg.findViewById(R.id.common_date_ok).performClick();
        return dlg;
    }

    @Test
    public void savesSolarAndLunarBirthday() throws Exception {
        MemberCenter mc = center();
        // A future year keeps the dialog open, toasts that the date must be before today, and
        // leaves the birthday as it was.
        assertTrue(dateDialog(mc, false, 2100, 1, 1).isShowing());
        assertEquals(mc.getString(R.string.please_choice_today_before), toast());
        assertEquals("1950年3月15日", text(mc, R.id.birthday));
        dateDialog(mc, false, 1949, 10, 1);
        waitToast(R.string.updata_info_success);
        assertEquals("1949年10月1日", text(mc, R.id.birthday));
        // A solar date is stored as year, month minus one, day and a Y suffix: 1949-10-01 becomes
        // 19490901Y.
        assertEquals("19490901Y", stored().birthday);
        ShadowToast.reset();
        Dialog dlg = dateDialog(mc, true, 2016, 8, 15);
        waitToast(R.string.updata_info_success);
        assertFalse(dlg.isShowing());
        assertEquals("农历 2016年八月十五", text(mc, R.id.birthday));
        // The lunar date 2016-8-15 is stored with its month unchanged and an N suffix, and shown
        // in Chinese lunar form.
        assertEquals("20160815N", login("10001", "1234").birthday);
    }

    @Test
    public void changesPassword() throws Exception {
        MemberCenter mc = center();
        PasswordChange pc = open(mc, R.id.password_layout, PasswordChange.class);
        EditText pwd = (EditText) pc.findViewById(R.id.edit_pwd);
        pwd.setText("1111");
        keys(pc, 1);
        // The first entry is checked against the old password. A wrong one toasts and clears the
        // field for another try.
        assertEquals("旧密码不正确", toast());
        assertEquals("", pwd.getText().toString());
        pwd.setText("1234");
        keys(pc, 1);
        // Once the old password 1234 is accepted, the same field takes the new password.
        pwd.setText("5678");
        keys(pc, 1);
        waitToast(R.string.Modify_success);
        assertEquals(MyMD5.getMD5("5678"), stored().password);
        assertEquals(-1, AccountController.getInstance(mContext).loginServer(mContext, "10001",
                MyMD5.getMD5("5678"), ""));
    }

    @Test
    public void quitDialogLogsOut() {
        MemberCenter mc = center();
        click(mc, R.id.quit_layout);
        // Confirming the quit dialog deletes the local account and returns to the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertNull(stored());
        assertEquals(RuyiAccountLogin.class.getName(), next(mc).getComponent().getClassName());
        assertTrue(mc.isFinishing());
    }

    @Test
    public void unknownSessionTimesOut() throws Exception {
        MemberCenter mc = center();
        mServer.stop();
        // A new stub server on the same port answers the next request but rejects the session
        // obtained at login. Saving the signature therefore ends in a session timeout and a return
        // to login.
        mServer = stubserver.StubServer.start(stubserver.StubServer.PORT);
        edit(mc, R.id.signature_layout, "新签名");
        waitToast(R.string.session_timeout);
        assertTrue(mc.isFinishing());
        assertEquals(RuyiAccountLogin.class.getName(), next(mc).getComponent().getClassName());
    }
}
