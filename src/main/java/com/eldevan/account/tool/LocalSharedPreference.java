/*
 * Reads and writes a few values in one private preference file: whether the user has seen a
 * security warning, a push client id, and a third-party login's open id, expiry and access token.
 * Each setter commits before it returns, and each getter gives a default when nothing was stored.
 */
package com.eldevan.account.tool;

import android.content.Context;
import android.content.SharedPreferences;

/** The account module's own preferences: QQ session, push client id, learned warnings. */
public class LocalSharedPreference {
    private static final String NAME = "account_preference";
    private static final String KEY_SECURE_WARNING = "user_learned_secure_warning";
    private static final String KEY_GETUI_CLIENT_ID = "getui_client_id";
    private static final String KEY_OPENID_QQ = "openid_qq";
    private static final String KEY_EXPIRES_IN_QQ = "expires_in_qq";
    private static final String KEY_ACCESS_TOKEN_QQ = "access_token_qq";

    /**
     * Every instance opens the same named file, so a value saved through one instance is read by
     * any other.
     */
    private SharedPreferences mPreferences;

    public LocalSharedPreference(Context context) {
        mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private void save(String key, String value) {
        // commit writes synchronously, so the value is on disk before this returns; its boolean
        // result is ignored.
        mPreferences.edit().putString(key, value).commit();
    }

    public boolean getIsUserLearnedSecureWarning() {
        return mPreferences.getBoolean(KEY_SECURE_WARNING, false);
    }

    public void setIsUserLearnedSecureWarning(boolean learned) {
        mPreferences.edit().putBoolean(KEY_SECURE_WARNING, learned).commit();
    }

    public String getGetuiClientId() {
        // Returns "" rather than null when nothing is stored, as the other string getters do.
        return mPreferences.getString(KEY_GETUI_CLIENT_ID, "");
    }

    public void saveOpenId_QQ(String openId) {
        save(KEY_OPENID_QQ, openId);
    }

    public String getOpenId_QQ() {
        return mPreferences.getString(KEY_OPENID_QQ, "");
    }

    public void saveExpires_in_QQ(String expiresIn) {
        save(KEY_EXPIRES_IN_QQ, expiresIn);
    }

    public String getExpires_in_QQ() {
        return mPreferences.getString(KEY_EXPIRES_IN_QQ, "");
    }

    public void saveAccess_token_QQ(String token) {
        save(KEY_ACCESS_TOKEN_QQ, token);
    }

    public String getAccess_token_QQ() {
        return mPreferences.getString(KEY_ACCESS_TOKEN_QQ, "");
    }
}
