// Stand-in for the Alipay billing SDK: answers unpaid (6001) unless a test's own call set setPaid(true).
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
    private static boolean sPaid;

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public AliPay(Activity activity, Handler handler) {
    }

    public String pay(String orderInfo) {
        return sPaid ? "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}"
                : "resultStatus={6001};memo={操作已经取消。};result={}";
    }
}
