// Stand-in for the QQ sign-in SDK's session holder (the restored session is not kept).
package com.tencent.tauth;

import android.content.Context;

public class Tencent {
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void setOpenId(String openId) {
    }

    public void setAccessToken(String accessToken, String expires) {
    }
}
