/*
 * Tests the dou balance screen, the list of recharge amounts, the Pay screen with its AliPay
 * outcome, and the consume bill, all for account 10001. Pay is started with price, membership-flag
 * and user-id extras. A completed payment adds the dou, raises the recharge total and membership
 * level, records a consume entry on the server and launches PayResultActivity. AliPay's paid flag
 * is a static setting that a test may turn on; unpay() resets it after every test.
 */
package com.eldevan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.eldevan.AppTest;
import com.eldevan.common.account.AccountColumnDef;
import com.eldevan.common.account.AccountController;
import com.eldevan.common.account.AccountModel;
import com.eldevan.common.account.ConsumeModel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Ruyi dou: balance screen, recharge amounts, payment, consume bill. */
public class RuyidouTest extends AppTest {
    /**
     * Holds the intent that Pay launched. It is a field because the waitFor lambda assigns it,
     * which a local variable would not allow.
     */
    private Intent mStarted;

    @After
    public void unpay() {
        AliPay.setPaid(false);
    }

    private static void assertOpens(Activity a, Class<?> cls) {
        assertEquals(cls.getName(), next(a).getComponent().getClassName());
    }

    private static View row(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    /** A person sees and taps a view only while it shows inside the window. */
    private static void assertInWindow(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The view's top in the window plus its height must not pass the root view's height, so
        // the view is not cut off at the bottom.
        assertTrue(v.isShown() && at[1] + v.getHeight() <= v.getRootView().getHeight());
    }

    private static void tapPay(Pay a) {
        // A tap only counts if the pay button is shown inside the window.
        assertInWindow(a.findViewById(R.id.pay_layout));
        click(a, R.id.pay_layout);
    }

    private Pay startPay(int price, boolean member) {
        return start(Pay.class, new Intent().putExtra(Pay.EXTRA_PRICE, price).putExtra(Pay.ISMEMBER, member)
                .putExtra(Pay.EXTRA_USERJID, "10001"));
    }

    @Test
    public void balanceRowsOpenScreensAndReturnRereads() {
        login("10001", "1234");
        RuyidouActivity a = start(RuyidouActivity.class, new Intent());
        assertEquals("5200", text(a, R.id.dou_amount));
        click(a, 1);
        // Rows 1, 2 and 3 open free dou, the consume bill and recharge.
        assertOpens(a, FreeGetDouUI.class);
        click(a, 2);
        assertOpens(a, ConsumeBill.class);
        click(a, 3);
        Intent recharge = next(a);
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        AccountController.getInstance(mContext).updateDataByC(mContext, "7000", AccountColumnDef.C_ACCOUNT_DOU_AMOUNT);
        // Result code 2 from the recharge screen makes the balance screen reread the store, so the
        // 7000 written straight into it shows up.
        shadowOf(a).receiveResult(recharge, 2, null);
        assertEquals("7000", text(a, R.id.dou_amount));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void titleBarLeavesTheBalanceInView() {
        login("10001", "1234");
        RuyidouActivity a = start(RuyidouActivity.class, new Intent());
        assertInWindow(a.findViewById(R.id.balance));
        // The title bar must stay under a fifth of the window height.
        assertTrue(a.findViewById(R.id.ruyidou_titleView).getHeight() < a.getWindow().getDecorView().getHeight() / 5);
    }

    @Test
    public void rechargeListsFiveAmountsAndRowOpensPay() {
        login("10001", "1234");
        RechargeActivity a = start(RechargeActivity.class, new Intent());
        ListView lv = (ListView) a.findViewById(R.id.rechargelistview);
        assertEquals(5, lv.getAdapter().getCount());
        // Passing row 0's view as the recycled view checks that the adapter rewrites it with row
        // 1's values.
        View r = lv.getAdapter().getView(1, row(lv, 0), lv); // row 0's view recycled for row 1
        assertEquals("+2000", ((TextView) r.findViewById(R.id.recharge)).getText().toString());
        assertEquals("20元", ((TextView) r.findViewById(R.id.rechargevalue)).getText().toString());
        r.performClick();
        Intent pay = next(a);
        assertEquals(Pay.class.getName(), pay.getComponent().getClassName());
        assertEquals(20, pay.getIntExtra(Pay.EXTRA_PRICE, 0));
        // The default here is true, so reading false proves the extra was set to false.
        assertEquals(false, pay.getBooleanExtra(Pay.ISMEMBER, true));
        assertEquals("10001", pay.getStringExtra(Pay.EXTRA_USERJID));
    }

    @Test
    public void paidUpgradeRechargesStoresAndShowsResult() throws Exception {
        login("10001", "1234");
        AliPay.setPaid(true);
        final Pay a = startPay(160, true);
        assertEquals("升级为白金会员", text(a, R.id.recharge_upgrade));
        // 160 yuan at 100 dou per yuan gives 16000 dou and lifts the member to platinum.
        assertEquals("16000如意豆", text(a, R.id.pay_ruyidou));
        tapPay(a);
        waitFor(() -> (mStarted = next(a)) != null);
        AccountModel m = AccountController.getInstance(mContext).getAccountInfo(mContext, true);
        // 21200 is the starting 5200 plus 16000. The recharge total of 210 is the earlier 50 plus
        // 160, and the membership level becomes 1.
        assertEquals(21200, m.dou_amount);
        assertEquals(210, m.expendamount);
        assertEquals(1, m.memberShipLev);
        ConsumeModel last = AccountController.getInstance(mContext).getConsumeListFromServer(mContext, "10001").get(0);
        assertEquals(16000, last.productPrice);
        // The newest consume record on the server holds the 16000 dou with product id "1".
        assertEquals("1", last.product_id);
        PayResultActivity r = start(PayResultActivity.class, mStarted);
        assertEquals("160元", text(r, R.id.info_value));
        assertEquals("16000如意豆", text(r, R.id.info_ruyidou));
        assertEquals(mStarted.getStringExtra("time"), text(r, R.id.info_timetext));
        // The result screen shows the time Pay passed along, and that time must not be empty.
        assertTrue(text(r, R.id.info_timetext).length() > 0);
    }

    @Test
    public void unpaidOrOfflinePayStoresNothing() throws Exception {
        login("10001", "1234");
        final Pay a = startPay(20, false);
        assertEquals(View.GONE, a.findViewById(R.id.recharge_upgrade).getVisibility());
        tapPay(a);
        waitFor(() -> toast() != null);
        // With the payment not completed, Pay toasts that the operation was cancelled.
        assertEquals("操作已经取消。", toast());
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes the next tap stop at the no-network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapPay(a);
        assertEquals(a.getString(R.string.no_network), toast());
        // Neither attempt started a screen or changed the balance.
        assertNull(next(a));
        assertEquals(5200, AccountController.getInstance(mContext).getAccountInfo(mContext, true).dou_amount);
    }

    @Test
    public void consumeBillListsRecordsAndRowOpensBuyResult() throws Exception {
        login("10001", "1234");
        final ConsumeBill a = start(ConsumeBill.class, new Intent());
        final ListView lv = (ListView) a.findViewById(R.id.consume_list);
        waitFor(() -> lv.getVisibility() == View.VISIBLE);
        assertEquals(5, lv.getAdapter().getCount());
        View r = row(lv, 0);
        assertEquals("购买主题", ((TextView) r.findViewById(R.id.consume_title)).getText().toString());
        assertEquals("2016-12-12 19:45:00", ((TextView) r.findViewById(R.id.consume_time)).getText().toString());
        lv.performItemClick(r, 0, 0);
        Intent buy = next(a);
        assertEquals(BuyResultActivity.class.getName(), buy.getComponent().getClassName());
        BuyResultActivity b = start(BuyResultActivity.class, buy);
        assertEquals("购买主题详情", text(b, R.id.common_topbar_title));
        // The buy result shows the value 600 followed by a space.
        assertEquals("600 ", text(b, R.id.info_value));
        assertEquals("2016-12-12 19:45:00", text(b, R.id.info_timetext));
    }
}
