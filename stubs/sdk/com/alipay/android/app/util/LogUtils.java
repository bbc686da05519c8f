// Stand-in for the Alipay SDK's log helper.
package com.alipay.android.app.util;

import android.util.Log;

public class LogUtils {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
