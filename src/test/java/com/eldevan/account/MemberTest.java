/*
 * Tests the membership screens for accounts 10001 and 10002: details, upgrade, activation codes,
 * recharge records and the welcome page. Most checks start a screen, click a child by index or id,
 * and read the launched intent through next(). Target screens are started only where their own
 * contents are checked. Activation and the recharge list reply after the click or start returns,
 * so those tests poll with waitFor.
 */
package com.eldevan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.eldevan.AppTest;
import com.eldevan.common.account.AccountController;
import com.eldevan.common.account.AccountModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Membership: details, upgrade, activation codes, recharge records, welcome. */
public class MemberTest extends AppTest {
    private static void assertOpens(Activity a, Class<?> cls) {
        // Fails when the last launched intent is missing or names a different class.
        assertEquals(cls.getName(), next(a).getComponent().getClassName());
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowLevelAndTotalAndOpenUpgradeAndRecharge() {
        login("10002", "5678");
        MemberDetails a = start(MemberDetails.class, new Intent());
        // Account 10002 has recharged 200 yuan in total and is shown as a platinum member, in both
        // colour and icon.
        assertEquals("200元", text(a, R.id.total_rechange_money));
        assertEquals(a.getResources().getColor(R.color.platinum_member),
                ((ColorDrawable) a.findViewById(R.id.member_details_bg).getBackground()).getColor());
        assertEquals(R.drawable.member_platinum,
                shadowOf(a.findViewById(R.id.member_icon).getBackground()).getCreatedFromResId());
        click(a, 0);
        assertOpens(a, MemberRecharge.class);
        click(a, 1);
        assertOpens(a, MemberUpgrade.class);
        // After the two clicks the details screen is finishing.
        assertTrue(a.isFinishing());
    }

    @Test
    public void upgradePreselectsNextTierSwitchesAndPaysOrActivates() {
        login("10002", "5678");
        MemberUpgrade a = start(MemberUpgrade.class, new Intent());
        ToggleButton gold = (ToggleButton) a.findViewById(R.id.gold_toggle);
        ToggleButton diamond = (ToggleButton) a.findViewById(R.id.diamond_toggle);
        // Gold, the next tier above 10002's platinum, is selected on entry with its 999 yuan
        // price.
        assertTrue(gold.isChecked());
        assertEquals("需充值999元", text(a, R.id.upgrade_recharge_money));
        click(a, 2);
        assertTrue(diamond.isChecked());
        assertFalse(gold.isChecked());
        assertEquals("需充值1999元", text(a, R.id.upgrade_recharge_money));
        // Dou is 100 per yuan, so 1999 yuan gives 199900.
        assertEquals("可获得199900如意豆", text(a, R.id.recharge_get_dou));
        click(a, 3);
        Intent pay = next(a);
        assertEquals(Pay.class.getName(), pay.getComponent().getClassName());
        assertEquals(1999, pay.getIntExtra(Pay.EXTRA_PRICE, 0));
        // Paying passes the selected price and marks the payment as a membership upgrade.
        assertTrue(pay.getBooleanExtra(Pay.ISMEMBER, false));
        click(a, R.id.common_topbar_option);
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.common_menu_list);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        assertOpens(a, MemberActivate.class);
    }

    private MemberActivate activate(String code) {
        MemberActivate a = start(MemberActivate.class, new Intent());
        ((EditText) a.findViewById(R.id.member_code_edt)).setText(code);
        click(a, 0);
        return a;
    }

    @Test
    public void unusedCodeActivatesAndStores() throws Exception {
        login("10001", "1234");
        final MemberActivate a = activate("RUYI2016A");
        waitFor(() -> a.findViewById(R.id.member_activate_success).getVisibility() == View.VISIBLE);
        // Code RUYI2016A is worth 1000 dou and brings 10001's total recharge to 60 yuan.
        assertEquals("您获得了1000如意豆，累计充值60元", text(a, R.id.activate_success_text));
        assertEquals("累计充值：60元", text(a, R.id.current_total_recharge));
        AccountModel m = AccountController.getInstance(mContext).getAccountInfo(mContext, true);
        // 6200 is the starting 5200 plus the 1000 from the code.
        assertEquals(6200, m.dou_amount);
        assertEquals(60, m.expendamount);
    }

    @Test
    public void usedOrUnknownCodeIsRefused() throws Exception {
        login("10001", "1234");
        activate("RUYI2016C");
        // The first reply is awaited as any toast at all, since none was shown before.
        waitFor(() -> toast() != null);
        assertEquals(mContext.getString(R.string.activate_refuse), toast());
        activate("NOSUCHCODE");
        // Here the text must match, because the refusal toast from the previous code stays the
        // latest until the new reply arrives.
        waitFor(() -> mContext.getString(R.string.activate_fail).equals(toast()));
        // Neither refused code changes the balance.
        assertEquals(5200, AccountController.getInstance(mContext).getAccountInfo(mContext, true).dou_amount);
    }

    @Test
    public void rechargeRecordsListAndOpenPayResult() throws Exception {
        login("10001", "1234");
        final MemberRecharge a = start(MemberRecharge.class, new Intent());
        final ListView lv = (ListView) a.findViewById(R.id.recharge_list);
        waitFor(() -> lv.getVisibility() == View.VISIBLE);
        assertEquals(2, lv.getAdapter().getCount());
        View r = lv.getAdapter().getView(0, null, lv);
        assertEquals("10元", rowText(r, R.id.member_recharge_money));
        assertEquals("1000如意豆", rowText(r, R.id.member_recharge_dou));
        assertEquals("12/10", rowText(r, R.id.member_recharge_date));
        lv.performItemClick(r, 0, 0);
        Intent result = next(a);
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        // The extra carries 1000 for the 10 yuan row, 100 times the yuan figure, along with the
        // full timestamp that the row shortens to 12/10.
        assertEquals(1000, result.getIntExtra("money", 0));
        assertEquals("2016-12-10 10:00:00", result.getStringExtra("time"));
    }

    @Test
    public void noRechargeRecordsSaysSo() throws Exception {
        // Logs 10003 in through the controller; that account has no recharge records.
        AccountController.getInstance(mContext).loginServer(mContext, "10003", "", "");
        final MemberRecharge a = start(MemberRecharge.class, new Intent());
        waitFor(() -> text(a, R.id.no_recharge_bill).equals(a.getString(R.string.no_recharge_data)));
        assertEquals(View.GONE, a.findViewById(R.id.recharge_list).getVisibility());
    }

    private WelcomeMember welcome(int dou) {
        return start(WelcomeMember.class, new Intent().putExtra(WelcomeMember.EXTRA_DOU, dou));
    }

    @Test
    public void welcomeShowsDouWordingAndExitsToMemberCenter() {
        WelcomeMember a = welcome(500);
        assertEquals("500如意豆", text(a, R.id.doucount));
        // 500 dou are shown as worth 5 yuan, at 100 dou per yuan.
        assertEquals("(价值5元)", text(a, R.id.douvalue));
        assertEquals(a.getString(R.string.welcome_newuser_word, 500), text(a, R.id.welcomeword));
        click(a, R.id.confirmLayout);
        assertOpens(a, MemberCenter.class);
        assertTrue(a.isFinishing());
        a = welcome(20000);
        // 20000 dou use the old-user wording, where 500 used the new-user one.
        assertEquals(a.getString(R.string.welcome_olduser_word, 20000), text(a, R.id.welcomeword));
        click(a, R.id.common_topbar_back);
        // The back button leads to MemberCenter just as the confirm button does.
        assertOpens(a, MemberCenter.class);
    }
}
