/*
 * Drives MessageSender and MmsUtils against Robolectric's shadow SmsManager. phone() registers an
 * SMS binder and sets the SIM state, and setUp calls it before every test so each one starts with
 * a ready SIM. Each send is read back through lastSms() or sent(). The recorded sent
 * PendingIntents are then unwrapped and broadcast by hand, which exercises MmsReceiver's handling
 * of a result.
 */
package com.eldevan.account.mms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.eldevan.AppTest;
import com.android.internal.telephony.ISms;
import com.eldevan.account.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class MessageSenderTest extends AppTest {
    /** The host phone: an SMS service (Robolectric has none) and a SIM in the given state. */
    public static void phone(Context context, int simState) {
        // Service handles are not cached, so TelephonyManager looks up the isms binder registered
        // on the next line instead of keeping an older handle.
        TelephonyManager.disableServiceHandleCaching();
        // A null proxy answers every ISms call with a default value, which is enough for
        // SmsManager to run.
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createNullProxy(ISms.class));
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimState(simState);
    }

    @Before
    public void setUp() {
        phone(mContext, TelephonyManager.SIM_STATE_READY);
    }

    public static TextMultipartParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    /**
     * Joins the parts of the last multipart send, giving back the whole text before it was split.
     */
    public static String sent() {
        return String.join("", lastSms().getParts());
    }

    @Test
    public void sendsThroughSmsManagerWithoutDualSimApis() {
        assertTrue(MessageSender.getSimList(mContext).isEmpty());
        // 300 characters are more than one SMS part holds, so the shadow records several parts,
        // and they must join back to exactly this text.
        String text = new String(new char[300]).replace('\0', 'a');
        // With no SIM list and slot -1, the send still reaches the default SmsManager, where the
        // shadow records it.
        assertTrue(MessageSender.sendSMS(mContext, "10086", text, -1, 7L, 0));
        assertEquals("10086", lastSms().getDestinationAddress());
        assertTrue(lastSms().getParts().size() > 1);
        assertEquals(text, sent());
        // An empty body reaches SmsManager as five spaces.
        assertTrue(MessageSender.sendSMS(mContext, "10086", "", -1, 8L, 0));
        assertEquals("     ", sent());
    }

    /** The last part's intent reaches MmsReceiver: a failure toasts, a success is kept only by the default SMS app. */
    @Test
    public void sentResultReceiver() throws Exception {
        // Needed for the RESULT_OK broadcast below to insert a message row.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(mContext.getPackageName());
        MmsUtils.sendSms(mContext, 3, "clientid", -1, "10002");
        List<PendingIntent> sentIntents = lastSms().getSentIntents();
        // getSavedIntent unwraps the PendingIntent to the Intent it was built from.
        Intent last = shadowOf(sentIntents.get(sentIntents.size() - 1)).getSavedIntent();
        assertEquals(MmsReceiver.SMS_SEND_ACTION, last.getAction());
        // An ordered broadcast carries an initial result code, which the receiver reads as the
        // outcome of the send; RESULT_CANCELED counts as a failure.
        mContext.sendOrderedBroadcast(last, null, null, null, Activity.RESULT_CANCELED, null, null);
        // The receiver runs on the main looper, so the looper must be idled before the toast
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mContext.getString(R.string.account_sms_send_fail), toast());
        mContext.sendOrderedBroadcast(last, null, null, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowContentResolver resolver = shadowOf(mContext.getContentResolver());
        // The failure inserted nothing, so the only insert comes from the success. Its body joins
        // the type 3, the client id and the number with '#'.
        assertEquals("RY#3#clientid#10002", resolver.getInsertStatements().get(0).getContentValues().get("body"));
        assertEquals(1, resolver.getInsertStatements().size());
    }

    /** Each message sent on the Qualcomm dual-SIM path reports its own MID, number and body. */
    @Test
    public void qualcommSentIntentCarriesItsOwnMessage() {
        // A phone count of 2 gives the device two slots, so slot 0 is a valid choice for the sends
        // below.
        shadowOf(mContext.getSystemService(TelephonyManager.class)).setPhoneCount(2);
        // Sending twice with a different MID, number and text checks that each send's last
        // PendingIntent holds that send's extras and not an earlier one's.
        for (long mid = 1; mid <= 2; mid++) {
            assertTrue(MessageSender.sendSMS(mContext, "1008" + mid, "text" + mid, 0, mid, 2));
            List<PendingIntent> sentIntents = lastSms().getSentIntents();
            Intent last = shadowOf(sentIntents.get(sentIntents.size() - 1)).getSavedIntent();
            assertEquals(mid, last.getLongExtra(MmsReceiver.EXTRA_MID, 0));
            assertEquals("1008" + mid, last.getStringExtra(MmsReceiver.TAG_NUMBER));
            assertEquals("text" + mid, last.getStringExtra(MmsReceiver.TAG_BODY));
        }
    }
}
