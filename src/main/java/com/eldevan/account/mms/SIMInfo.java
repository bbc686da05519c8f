package com.eldevan.account.mms;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** A SIM of an MTK dual-SIM phone, read from its hidden Telephony.SIMInfo API. */
public class SIMInfo {
    public int mSimId;
    public int mSlot = -1;
    public String mICCId;
    public String mNumber;

    /** The inserted SIMs; empty on phones without the MTK API. */
    public static List<SIMInfo> getInsertedSIMList(Context context) {
        List<SIMInfo> list = new ArrayList<SIMInfo>();
        try {
            Class<?> c = Class.forName("android.provider.Telephony$SIMInfo");
            List<?> infos = (List<?>) c.getMethod("getInsertedSIMList", Context.class).invoke(null, context);
            for (Object o : infos) {
                SIMInfo info = new SIMInfo();
                info.mSimId = (int) c.getField("mSimId").getLong(o);
                info.mSlot = c.getField("mSlot").getInt(o);
                info.mICCId = (String) c.getField("mICCId").get(o);
                info.mNumber = (String) c.getField("mNumber").get(o);
                list.add(info);
            }
        } catch (Exception e) {
            Log.d(MessageSender.TAG, "no MTK SIMInfo: " + e);
        }
        return list;
    }

    /** The slot of the SIM with this id, or -1. */
    public static int getSlotById(Context context, int simId) {
        for (SIMInfo info : getInsertedSIMList(context)) {
            if (info.mSimId == simId) {
                return info.mSlot;
            }
        }
        return -1;
    }
}
