// Stand-in for QQ sign-in: completes only for the identity a test/run set with setIdentity, else cancels.
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuth {
    private static String sOpenId, sNickname, sGender;
    private QQToken mToken;

    /** Sets the QQ account that the next sign-ins complete with; a null openid makes them cancel. */
    public static void setIdentity(String openId, String nickname, String gender) {
        sOpenId = openId;
        sNickname = nickname;
        sGender = gender;
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }

    public boolean isSessionValid() {
        return mToken != null;
    }

    public void logout(Context context) {
        mToken = null;
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        if (sOpenId == null) {
            listener.onCancel();
            return;
        }
        mToken = new QQToken(sNickname, sGender);
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("openid", sOpenId)
                    .put("access_token", "stub-token-" + sOpenId).put("expires_in", "7776000"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
