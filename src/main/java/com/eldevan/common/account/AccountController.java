/*
 * Keeps the logged-in account and wraps its server calls. One shared instance caches the account
 * read from the AccountDB store. loginServer replaces both the stored row and the cache, logout
 * clears both, and getAccountInfo reloads from the store when asked or when nothing is cached.
 * Server replies from AccountHttp.call are reduced by code to -1, -2 or -8. The cache is read and
 * set under the instance lock, and the network calls are synchronous.
 */
package com.eldevan.common.account;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.eldevan.account.ContactChooseIcon;
import com.eldevan.account.RuyiAccountLogin;
import com.eldevan.common.utils.ResponseJson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in account and its server calls. Server calls answer -1 success, -2 failure,
 * -8 session timeout (the server's result 1, other, 3).
 */
public class AccountController {
    /**
     * Created once by getInstance and never replaced, so the first caller's application context is
     * the one kept.
     */
    private static AccountController sInstance;
    private final Context mContext;
    private AccountModel mAccount;

    private AccountController(Context context) {
        // The application context holds no activity; launchLogin uses it to start the login
        // screen.
        mContext = context.getApplicationContext();
    }

    public static synchronized AccountController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountController(context);
        }
        return sInstance;
    }

    /**
     * Example: head.result 1 gives -1 and 3 gives -8; any other value, or a null response, gives
     * -2.
     */
    private static int code(ResponseJson rj) {
        if (rj == null) {
            return -2;
        }
        return rj.head.result == 1 ? -1 : rj.head.result == 3 ? -8 : -2;
    }

    /** pwd is the md5 of the password; on success the account is stored. */
    public int loginServer(Context context, String userJid, String pwd, String clientId) {
        ResponseJson rj = AccountHttp.call(context, "login", "user_jid", userJid, "password", pwd, "client_id", clientId);
        int state = code(rj);
        // The store is touched only on success; a failed login leaves the earlier row and cache as
        // they are.
        if (state == -1) {
            AccountModel m = AccountModel.fromJson((JSONObject) rj.body, pwd);
            ContentValues v = new ContentValues();
            v.put(AccountColumnDef.C_ACCOUNT_USERJID, m.user_jid);
            v.put(AccountColumnDef.C_ACCOUNT_PWD, m.password);
            v.put(AccountColumnDef.C_ACCOUNT_SESSIONID, m.sessionId);
            v.put(AccountColumnDef.C_ACCOUNT_NICKNAME, m.nickname);
            v.put(AccountColumnDef.C_ACCOUNT_ICON, m.icon);
            v.put(AccountColumnDef.C_ACCOUNT_GENDER, m.gender);
            v.put(AccountColumnDef.C_ACCOUNT_SIGNATURE, m.signature);
            v.put(AccountColumnDef.C_ACCOUNT_BIRTHDAY, m.birthday);
            v.put(AccountColumnDef.C_ACCOUNT_MOBILE, m.mobile);
            v.put(AccountColumnDef.C_ACCOUNT_DOU_AMOUNT, m.dou_amount);
            v.put(AccountColumnDef.C_ACCOUNT_MEMBERSHIPLEV, m.memberShipLev);
            v.put(AccountColumnDef.C_ACCOUNT_EXPENDAMOUNT, m.expendamount);
            v.put(AccountColumnDef.C_ACCOUNT_IMEI, m.imei);
            // Deleting every row before the insert keeps the table at one account, which
            // getAccountInfo's first-row read and the null-selection updates rely on.
            context.getContentResolver().delete(AccountDB.getAccountUri(context), null, null);
            context.getContentResolver().insert(AccountDB.getAccountUri(context), v);
            // Set after the store is written, under the same lock as getAccountInfo, so readers
            // see the new account.
            synchronized (this) {
                mAccount = m;
            }
        }
        return state;
    }

    /** The cached account, re-read from the store when refresh; null when logged out. */
    public synchronized AccountModel getAccountInfo(Context context, boolean refresh) {
        if (mAccount == null || refresh) {
            // Clearing first means an empty table yields null instead of the old cached account.
            mAccount = null;
            Cursor c = context.getContentResolver().query(AccountDB.getAccountUri(context), null, null, null, null);
            if (c != null) {
                // Only the first row is read; loginServer keeps the table to one row.
                if (c.moveToFirst()) {
                    mAccount = AccountModel.fromCursor(c);
                }
                c.close();
            }
        }
        return mAccount;
    }

    private String session(Context context) {
        AccountModel m = getAccountInfo(context, false);
        // Null when logged out; AccountHttp.post drops null values, so the request then carries no
        // session_id.
        return m == null ? null : m.sessionId;
    }

    /** iconIndex/gender -1 and null or empty strings stay unchanged; the changes are stored on success. */
    public int setAccountInfo(Context context, String userJid, String nickname, int iconIndex, String mobile,
            int gender, String signature, String birthday) {
        // Empty nickname and signature become null, so post leaves them out and the store keeps
        // the old values; birthday is dropped only when null, so an empty birthday is sent and
        // stored.
        nickname = TextUtils.isEmpty(nickname) ? null : nickname;
        signature = TextUtils.isEmpty(signature) ? null : signature;
        String icon = iconIndex == -1 ? null : String.valueOf(iconIndex);
        String sex = gender == -1 ? null : String.valueOf(gender);
        // Example: nickname "", iconIndex 3 and gender -1 send only user_jid, session_id and
        // icon=3, and on success store icon "3".
        int state = code(AccountHttp.call(context, "update", "user_jid", userJid, "session_id", session(context),
                "nickname", nickname, "icon", icon, "gender", sex, "signature", signature, "birthday", birthday));
        if (state == -1) {
            ContentValues v = new ContentValues();
            String[] cols = { AccountColumnDef.C_ACCOUNT_NICKNAME, AccountColumnDef.C_ACCOUNT_ICON,
                    AccountColumnDef.C_ACCOUNT_GENDER, AccountColumnDef.C_ACCOUNT_SIGNATURE,
                    AccountColumnDef.C_ACCOUNT_BIRTHDAY };
            String[] vals = { nickname, icon, sex, signature, birthday };
            for (int i = 0; i < cols.length; i++) {
                if (vals[i] != null) {
                    v.put(cols[i], vals[i]);
                }
            }
            // Skipped when nothing changed, because SQLite rejects an update with no values.
            if (v.size() > 0) {
                context.getContentResolver().update(AccountDB.getAccountUri(context), v,
                        AccountColumnDef.C_ACCOUNT_USERJID + " = ?", new String[] { userJid });
            }
        }
        return state;
    }

    /** Both passwords as md5. */
    public int changePwd(Context context, String userJid, String oldPwd, String newPwd) {
        // Sends no session id and changes nothing in the store.
        return code(AccountHttp.call(context, "changepwd", "user_jid", userJid, "old_pwd", oldPwd, "new_pwd", newPwd));
    }

    public int unBindPhone(Context context, String userJid, String mobile) {
        return code(AccountHttp.call(context, "unbind", "user_jid", userJid, "session_id", session(context),
                "mobile", mobile));
    }

    /** Answers a bind request of weixinId/sender for the stored account: willBind 1 agree, 0 refuse. */
    public int replyBindRequest(Context context, String weixinId, String sender, int willBind) {
        AccountModel m = getAccountInfo(context, false);
        // When logged out this answers -2 without making a request.
        if (m == null) {
            return -2;
        }
        return code(AccountHttp.call(context, "bindreply", "user_jid", m.user_jid, "session_id", m.sessionId,
                "weixin_id", weixinId, "sender", sender, "agree", String.valueOf(willBind)));
    }

    public void updateDataByC(Context context, String value, String column) {
        // The update has no selection, so it sets the column on every row, which is the one
        // account row.
        AccountDB.updateDataByC(context, value, column);
    }

    public void logout(Context context) {
        // After this, getAccountInfo finds an empty table and returns null.
        context.getContentResolver().delete(AccountDB.getAccountUri(context), null, null);
        synchronized (this) {
            mAccount = null;
        }
    }

    public void launchLogin() {
        Intent intent = new Intent(mContext, RuyiAccountLogin.class);
        // NEW_TASK is required because mContext is the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /** The head icon of a stored index (ContactChooseIcon order); the first one when out of range. */
    public static int getAccountAvatar(int index) {
        int[] icons = ContactChooseIcon.getHeadIconResId();
        // Example: an index of -1 or of icons.length gives icons[0].
        return icons[index >= 0 && index < icons.length ? index : 0];
    }

    private static List<ConsumeModel> records(ResponseJson rj) {
        // Any result other than 1 gives null, which ConsumeBill treats as a failed request and
        // keeps its list.
        if (rj == null || rj.head.result != 1) {
            return null;
        }
        JSONArray array = (JSONArray) rj.body;
        List<ConsumeModel> list = new ArrayList<ConsumeModel>();
        // Records keep the server's order; absent fields become 0 or "" through optInt and
        // optString.
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            ConsumeModel m = new ConsumeModel();
            m.product_type = o.optInt("product_type");
            m.product_id = o.optString("product_id");
            m.productPrice = o.optInt("productPrice");
            m.time = o.optString("time");
            list.add(m);
        }
        return list;
    }

    /** All consume records, newest first; null when the request fails. */
    public List<ConsumeModel> getConsumeListFromServer(Context context, String userJid) {
        return records(AccountHttp.call(context, "consumelist", "user_jid", userJid));
    }

    /** The recharge records, newest first; null when the request fails. */
    public List<ConsumeModel> getRechargeListFromServer(Context context, String userJid) {
        return records(AccountHttp.call(context, "rechargelist", "user_jid", userJid));
    }

    /**
     * The account bound to a third-party login (thirdKeyID e.g. "QQ"): user_jid and md5 password;
     * an empty user_jid when none is bound; null when the request fails.
     */
    public static AccountModel getPwdByThirdparty(Context context, String thirdKeyID, String openID) {
        ResponseJson rj = AccountHttp.call(context, "thirdparty", "type", thirdKeyID, "openid", openID);
        // A null response gives null, while any result other than 1 gives a model whose user_jid
        // is the empty string.
        if (rj == null) {
            return null;
        }
        AccountModel m = new AccountModel();
        // Preset so that a result other than 1 reads as no bound account rather than null.
        m.user_jid = "";
        if (rj.head.result == 1) {
            JSONObject o = (JSONObject) rj.body;
            m.user_jid = o.optString("user_jid");
            m.password = o.optString("password");
        }
        return m;
    }
}
