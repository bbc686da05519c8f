// Stand-in for the QQ sign-in SDK's session holder (keeps the restored openid and token).
package com.tencent.tauth;

import android.content.Context;

public class Tencent {
    private String mOpenId, mAccessToken, mExpires;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public void setAccessToken(String accessToken, String expires) {
        mAccessToken = accessToken;
        mExpires = expires;
    }
}
