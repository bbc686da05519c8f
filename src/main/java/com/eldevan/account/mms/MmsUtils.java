package com.eldevan.account.mms;

import android.content.Context;
import android.os.Build;
import android.provider.Telephony;

import com.eldevan.account.R;

/** Account SMS to the service number: type 2 = password recovery (content: mobile), 3 = bind phone (content: user id). */
public class MmsUtils {
    public static boolean sendSms(Context context, int type, String clientId, int simId, String content) {
        String number = context.getString(R.string.account_sms_service_number);
        String body = "RY#" + type + "#" + clientId + "#" + content;
        return MessageSender.sendSMS(context, number, body, simId, System.currentTimeMillis(),
                MessageSender.getSimList(context).size());
    }

    /** 1 when this app must save its sent messages itself (it is the default SMS app on KitKat and later), else 0. */
    public static int checkKitkatSms(Context context, boolean forSend) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context)) ? 1 : 0;
    }
}
