/*
 * Holds one signed-in account's profile and membership figures. An instance comes from either of
 * two factories. fromCursor reads a stored row by column name. fromJson reads the account object
 * of a login reply, but takes the password from the caller rather than from the JSON. The
 * predicates and setLevel then work on the public fields.
 */
package com.eldevan.common.account;

import android.database.Cursor;

import org.json.JSONObject;

public class AccountModel {
    public String user_jid;
    public String password;
    public String sessionId;
    public String nickname;
    public int icon;
    public int gender;
    public String signature;
    public String birthday;
    public String mobile;
    public int dou_amount;
    public int memberShipLev;
    public int expendamount;
    public String imei;

    /**
     * False for both null and empty, so it covers a NULL column from fromCursor and a missing key
     * from fromJson.
     */
    public boolean hasPassword() {
        return password != null && password.length() > 0;
    }

    public boolean hasMobile() {
        return mobile != null && mobile.length() > 0;
    }

    public String getImei() {
        // Gives "" instead of null, so callers can use the result without a null check.
        return imei == null ? "" : imei;
    }

    /** 0 ordinary, 1 platinum from 160, 2 gold from 999, 3 diamond from 1999 (total yuan). */
    public int setLevel(int totalYuan) {
        // Bounds are inclusive: 998 gives 1 and 999 gives 2. The level is stored in memberShipLev
        // as well as returned.
        memberShipLev = totalYuan >= 1999 ? 3 : totalYuan >= 999 ? 2 : totalYuan >= 160 ? 1 : 0;
        return memberShipLev;
    }

    static AccountModel fromCursor(Cursor c) {
        AccountModel m = new AccountModel();
        // The cursor must already be on a row. getColumnIndexOrThrow throws
        // IllegalArgumentException if a column is missing, and NULL text columns come back as
        // null.
        m.user_jid = c.getString(c.getColumnIndexOrThrow(AccountColumnDef.C_ACCOUNT_USERJID));
        m.password = c.getString(c.getColumnIndexOrThrow(AccountColumnDef.C_ACCOUNT_PWD));
        m.sessionId = c.getString(c.getColumnIndexOrThrow(AccountColumnDef.C_ACCOUNT_SESSIONID));
        m.nickname = c.getString(c.getColumnIndexOrThrow(AccountColumnDef.C_ACCOUNT_NICKNAME));
        m.icon = c.getInt(c.getColumnIndexOrThrow(AccountColumnDef.C_ACCOUNT_ICON));
        m.gender = c.getInt(c.getColumnIndexOrThrow(AccountColumnDef.C_ACCOUNT_GENDER));
        m.signature = c.getString(c.getColumnIndexOrThrow(AccountColumnDef.C_ACCOUNT_SIGNATURE));
        m.birthday = c.getString(c.getColumnIndexOrThrow(AccountColumnDef.C_ACCOUNT_BIRTHDAY));
        m.mobile = c.getString(c.getColumnIndexOrThrow(AccountColumnDef.C_ACCOUNT_MOBILE));
        m.dou_amount = c.getInt(c.getColumnIndexOrThrow(AccountColumnDef.C_ACCOUNT_DOU_AMOUNT));
        m.memberShipLev = c.getInt(c.getColumnIndexOrThrow(AccountColumnDef.C_ACCOUNT_MEMBERSHIPLEV));
        m.expendamount = c.getInt(c.getColumnIndexOrThrow(AccountColumnDef.C_ACCOUNT_EXPENDAMOUNT));
        m.imei = c.getString(c.getColumnIndexOrThrow(AccountColumnDef.C_ACCOUNT_IMEI));
        return m;
    }

    /** Reads the account object of a login reply; the password is the md5 the user logged in with. */
    static AccountModel fromJson(JSONObject o, String password) {
        AccountModel m = new AccountModel();
        // optString and optInt give "" and 0 for absent keys, so a reply with fewer fields still
        // yields a filled object.
        m.user_jid = o.optString("user_jid");
        m.password = password;
        m.sessionId = o.optString("sessionId");
        m.nickname = o.optString("nickname");
        m.icon = o.optInt("icon");
        m.gender = o.optInt("gender");
        m.signature = o.optString("signature");
        m.birthday = o.optString("birthday");
        m.mobile = o.optString("mobile");
        m.dou_amount = o.optInt("dou_amount");
        m.expendamount = o.optInt("expendamount");
        m.memberShipLev = o.optInt("memberShipLev");
        m.imei = o.optString("imei");
        return m;
    }
}
