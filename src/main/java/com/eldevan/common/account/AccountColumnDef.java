/*
 * Names the account table and its columns, which the SQLite schema in AccountDB and the
 * ContentValues written by AccountController share, so both sides must use these same strings.
 */
package com.eldevan.common.account;

public class AccountColumnDef {
    public static final String TABLE = "account";
    public static final String C_ACCOUNT_USERJID = "user_jid";
    public static final String C_ACCOUNT_PWD = "password";
    public static final String C_ACCOUNT_SESSIONID = "session_id";
    public static final String C_ACCOUNT_NICKNAME = "nickname";
    /**
     * icon and gender are INTEGER columns, although setAccountInfo writes them as digit strings;
     * SQLite converts these by column affinity.
     */
    public static final String C_ACCOUNT_ICON = "icon";
    public static final String C_ACCOUNT_GENDER = "gender";
    public static final String C_ACCOUNT_SIGNATURE = "signature";
    public static final String C_ACCOUNT_BIRTHDAY = "birthday";
    public static final String C_ACCOUNT_MOBILE = "mobile";
    public static final String C_ACCOUNT_DOU_AMOUNT = "dou_amount";
    public static final String C_ACCOUNT_MEMBERSHIPLEV = "membership_lev";
    public static final String C_ACCOUNT_EXPENDAMOUNT = "expend_amount";
    public static final String C_ACCOUNT_IMEI = "imei";
}
