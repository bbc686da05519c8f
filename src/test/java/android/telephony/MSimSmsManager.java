package android.telephony;

import android.app.PendingIntent;

import java.util.ArrayList;

/** The host phone's Qualcomm dual-SIM SMS manager (MessageSender finds it by name): sends through SmsManager. */
public class MSimSmsManager {
    public static MSimSmsManager getDefault() {
        return new MSimSmsManager();
    }

    public void sendMultipartTextMessage(String destination, String center, ArrayList<String> parts,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int simIndex) {
        SmsManager.getDefault().sendMultipartTextMessage(destination, center, parts, sentIntents, deliveryIntents);
    }
}
