/*
 * Checks AccountCommon's static helpers: the text and icon resource for each record type and id,
 * the shape of a generated trade number, and how the payment order string quotes its values.
 */
package com.eldevan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountCommonTest {
    @Test
    public void infoAndIconForEachTypeAndId() {
        // Rows are type, id, expected string, expected icon. Unknown pairs such as type 1 id 5 or
        // type 2 id 1 give R.string.unknown and icon_add_family.
        int[][] cases = { // type, id, string, icon
                { 1, 1, R.string.alipay_recharge, R.drawable.icon_recharge },
                { 1, 2, R.string.sign, R.drawable.icon_daily_sign },
                { 1, 3, R.string.share, R.drawable.icon_share_software },
                { 1, 4, R.string.reward, R.drawable.icon_reward },
                { 1, 5, R.string.unknown, R.drawable.icon_add_family },
                { 3, 7, R.string.purchase_theme, R.drawable.icon_add_family },
                { 4, 12, R.string.purchase_wallpaper, R.drawable.icon_buy_wallpaper },
                { 2, 1, R.string.unknown, R.drawable.icon_add_family } };
        for (int[] c : cases) {
            String id = String.valueOf(c[1]);
            assertEquals(c[0] + "/" + id, c[2], AccountCommon.getInfo(c[0], id));
            assertEquals(c[0] + "/" + id, c[3], AccountCommon.getIcon(c[0], id));
        }
    }

    @Test
    public void outTradeNoIsDateThenRandomCutTo15() {
        // The hour prefix is taken before and after the call, so the test still passes when the
        // hour changes between them.
        String before = new SimpleDateFormat("MMddHH").format(new Date());
        String no = AccountCommon.getOutTradeNo();
        // Ten digits, an optional hyphen, one to five digits, and at most 15 characters in all.
        assertTrue(no, no.matches("\\d{10}-?\\d{1,5}") && no.length() <= 15);
        String after = new SimpleDateFormat("MMddHH").format(new Date());
        assertTrue(no, no.startsWith(before) || no.startsWith(after));
    }

    @Test
    public void payInfoQuotesEveryValue() {
        String info = AccountCommon.getPayInfo("如意豆充值", "如意豆充值", "160");
        // Every pair has the form key="value" followed by &, and the string ends with
        // it_b_pay="1m".
        assertTrue(info, info.matches("(\\w+=\"[^\"]*\"&)+it_b_pay=\"1m\""));
        assertTrue(info, info.startsWith("partner=\"") && info.contains("&subject=\"如意豆充值\"&body=\"如意豆充值\"&"));
        assertTrue(info, info.contains("&total_fee=\"160\"&") && info.contains("&payment_type=\"1\"&"));
        // The notify URL is percent-encoded inside its quotes.
        assertTrue(info, info.contains("&notify_url=\"http%3A%2F%2F"));
    }
}
