// Stand-in for the QQ SDK's profile request: answers the identity signed in through QQAuth.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(IUiListener listener) {
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("msg", "")
                    .put("nickname", mToken.nickname).put("gender", mToken.gender));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
