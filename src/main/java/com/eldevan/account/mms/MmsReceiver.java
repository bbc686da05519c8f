/*
 * Handles the sent-result broadcast of one outgoing SMS. It logs the message id and the result
 * code, and shows a failure toast when the send did not succeed. On success it writes the message
 * into the system sent box when the intent asks for that.
 */
package com.eldevan.account.mms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.util.Log;

import com.eldevan.account.R;
import com.eldevan.common.widget.RuyiToast;

/** Receives the sent result of the SMS that MessageSender sends (one per message). */
public class MmsReceiver extends BroadcastReceiver {
    /**
     * Action name of this sent-result broadcast.
     */
    public static final String SMS_SEND_ACTION = "com.eldevan.account.mms.SMS_SEND";
    /**
     * The message id extra, used only in the log line and read as 0 when absent.
     */
    public static final String EXTRA_MID = "mid";
    public static final String TAG_NUMBER = "number";
    public static final String TAG_BODY = "body";
    public static final String SIM_ID = "sim_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The result code reported for this send; only Activity.RESULT_OK counts as sent.
        int result = getResultCode();
        Log.d(MessageSender.TAG, "sms mid=" + intent.getLongExtra(EXTRA_MID, 0) + " result=" + result);
        if (result != Activity.RESULT_OK) {
            RuyiToast.show(context, R.string.account_sms_send_fail);
        } else if (intent.getBooleanExtra("mms_send_save", false)) {
            // as the default SMS app this app keeps its own sent message
            ContentValues values = new ContentValues();
            // Address and body come from the intent extras; the date is the time this broadcast
            // arrives.
            values.put("address", intent.getStringExtra(TAG_NUMBER));
            values.put("body", intent.getStringExtra(TAG_BODY));
            values.put("date", System.currentTimeMillis());
            values.put("type", Telephony.Sms.MESSAGE_TYPE_SENT);
            context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
        }
    }
}
