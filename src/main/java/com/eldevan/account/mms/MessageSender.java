/*
 * Sends text messages and lists inserted SIMs on single- and dual-SIM phones, reaching vendor
 * dual-SIM APIs by reflection. sendSMS probes the device to choose a path: a MediaTek Gemini class
 * first, then a Qualcomm multi-SIM flag, and otherwise the standard SmsManager. Each sender splits
 * the text with divideMessage and builds one sent PendingIntent per part. The MmsReceiver send
 * action and the message id, number and body go only into the last part's intent. On an exception,
 * Gemini falls back to SmsManagerEx and then to the standard path, Qualcomm falls back straight to
 * it, and the standard path returns false if it also throws.
 */
package com.eldevan.account.mms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class MessageSender {

  /**
   * One entry per SIM found by getSimList. The Qualcomm branch sets simId, simImsi, simNumber and
   * simState; the MediaTek branch sets simId, simSlot, simImsi and simNumber.
   */
  public static class SimInfo {
    public int simId;// 卡号ID，唯一取决于卡号的位置
    int simSlot;
    String simImsi;
    String simNumber;
    int simState;
  }

  public static String TAG = "AccountMsgSender";

  /**
   * Returns true only for SIM_STATE_READY. Absent, network-locked, PIN- or PUK-required, unknown
   * and any unlisted state all end in false.
   */
  public static boolean readSIMCard(Context ctx) {

    TelephonyManager telmanager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);

    StringBuffer strBufA = new StringBuffer();

    switch (telmanager.getSimState()) {

    case TelephonyManager.SIM_STATE_ABSENT:

      strBufA.append("无卡");

      break;

    case TelephonyManager.SIM_STATE_NETWORK_LOCKED:

      strBufA.append("需要NetworkPIN解锁");

      break;

    case TelephonyManager.SIM_STATE_PIN_REQUIRED:

      strBufA.append("需要PIN解锁");

      break;

    case TelephonyManager.SIM_STATE_PUK_REQUIRED:

      strBufA.append("需要PUK解锁");

      break;

    case TelephonyManager.SIM_STATE_READY:

      return true;

    case TelephonyManager.SIM_STATE_UNKNOWN:

      strBufA.append("未知状态");

      break;

    }

    return false;

  }

  /**
   * Returns an empty list when neither dual-SIM kind is detected, so a single-SIM phone gets no
   * entries.
   */
  public static List<SimInfo> getSimList(Context context) {
    List<SimInfo> allSims = new ArrayList<SimInfo>();
    SimInfo oneSim = new SimInfo();

    Log.e(TAG, "***isMtkDoubleSimPhone()=" + isMtkDoubleSimPhone());
    Log.e(TAG, "***isQualcommDoubleSimPhone(context)=" + isQualcommDoubleSimPhone(context));

    //判断是否MTK双卡手机
    if (isMtkDoubleSimPhone()) {

      List<SIMInfo> SimList = SIMInfo.getInsertedSIMList(context);
      if (SimList == null || SimList.size() == 0) {
        return allSims;
      }
      Iterator<SIMInfo> iter = SimList.iterator();
      while (iter.hasNext()) {
        SIMInfo info = iter.next();
        oneSim.simId = info.mSimId;
        oneSim.simSlot = info.mSlot;
        // On this path simImsi receives the card's mICCId.
        oneSim.simImsi = info.mICCId;
        oneSim.simNumber = info.mNumber;
        allSims.add(oneSim);
        // A fresh SimInfo follows each add, so each list entry is a separate object; reusing
        // oneSim would leave every entry showing the last SIM's values.
        oneSim = new SimInfo();
      }
    } else if (isQualcommDoubleSimPhone(context)) {
      // Only indices 0 and 1 are probed, and an index is listed only when hasIccCard_Qualcomm
      // reports a card; simSlot keeps its default of 0 here.
      for (int index = 0; index < 2; index++) {
        if (hasIccCard_Qualcomm(context, index)) {
          String number = getLine1Number_Qualcomm(context, index);
          String imsi = getImsi_Qualcomm(context, index);
          int state = getSimState_Qualcomm(context, index);
          oneSim.simImsi = imsi;
          oneSim.simId = index;
          oneSim.simNumber = number;
          oneSim.simState = state;
          allSims.add(oneSim);
          oneSim = new SimInfo();
        }
      }
    }
    return allSims;
  }

  /**
   * MediaTek detection is checked before Qualcomm, so it wins on a phone that matches both. The
   * standard path does not receive simId.
   */
  public static boolean sendSMS(Context context, String phoneNumber, String message, int simId, long mid, int simCount) {
    boolean bReturn = false;
    if (isMtkDoubleSimPhone()) {
      bReturn = sendSms_MTK(context, phoneNumber, message, simId, mid);
    } else if (isQualcommDoubleSimPhone(context)) {
      bReturn = sendSms_Qual(context, phoneNumber, message, simId, mid);
    } else {
      bReturn = sendSmsNormal(context, phoneNumber, message, mid);
    }
    return bReturn;
  }

  public static boolean sendSmsNormal(Context context, String phoneNumber, String message, long mId) {
    Log.d("MMS", "sendSmsNormal, no simid, mid=" + mId);
    try {
      SmsManager localSmsManager = SmsManager.getDefault();
      // divideMessage splits the body into parts that each fit one SMS. An empty body gives no
      // parts, so five spaces are split instead, which guarantees at least one part and one sent
      // intent.
      ArrayList<String> messages = localSmsManager.divideMessage(message);
      int messageCount = messages.size();
      if (messageCount == 0) {
        messages = localSmsManager.divideMessage("     ");
        messageCount = messages.size();
      }
      ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(messageCount);
      // The result reaches the receiver as "mms_send_save", true only when it equals 1.
      int isDefault = MmsUtils.checkKitkatSms(context, true);
      Intent intent_send = new Intent();
      Random rd = new Random();
      // One random request code is shared by every part of this message.
      int requestCode = rd.nextInt();
      for (int i = 0; i < messageCount; i++) {
        // Only the last iteration adds the action and extras to the shared intent_send.
        if (i == messageCount - 1) {
          intent_send.setAction(MmsReceiver.SMS_SEND_ACTION);
          intent_send.putExtra(MmsReceiver.EXTRA_MID, mId);
          // This flag is set only on API 11 and later, and never on models whose name starts with
          // "SCH-I6" or contains "A390t".
          if (!Build.MODEL.startsWith("SCH-I6") && !Build.MODEL.contains("A390t")
              && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent_send.setFlags(134217728);
          }
          intent_send.putExtra(MmsReceiver.TAG_NUMBER, phoneNumber);
          intent_send.putExtra(MmsReceiver.TAG_BODY, message);
          intent_send.putExtra("mms_send_save", isDefault == 1);
        }
        sentIntents.add(PendingIntent.getBroadcast(context, requestCode, intent_send, 0));
      }

      // No service center and no delivery intents are passed. Any exception from splitting or
      // sending is logged and turns into a false return.
      localSmsManager.sendMultipartTextMessage(phoneNumber, null, messages, sentIntents, null);

    } catch (Exception e) {
      Log.d(TAG, "e=" + e.toString());
      return false;
    }
    return true;
  }

  /**
   * 是否联发科双卡手机
   * 
   */
  public static boolean isMtkDoubleSimPhone() {
    boolean bState = false;
    // 联发科GeminiSmsManager对象
    try {
      // Detection rests only on whether the Gemini class loads; any exception means the phone does
      // not count as MediaTek dual-SIM.
      Class.forName("android.telephony.gemini.GeminiSmsManager");
      bState = true;
    } catch (Exception e) {
      bState = false;
    }
    return bState;
  }

  /**
   * 是否高通双卡手机
   * 
   */
  public static boolean isQualcommDoubleSimPhone(Context context) {
    boolean bState = false;
    // 判断高通双卡的方法isMultiSimEnabled
    Class<?>[] paramTypes = new Class<?>[1];
    paramTypes[0] = int.class;
    try {
      TelephonyManager localTelephonyManager = (TelephonyManager) context
          .getSystemService(Context.TELEPHONY_SERVICE);
      final Class<?> cls = localTelephonyManager.getClass();
      // This tries isMultiSimEnabled on the TelephonyManager's runtime class. If the method is
      // missing or the call fails, the nested try asks MSimTelephonyManager from the "phone_msim"
      // service, and false is returned when both fail.
      final Method method = cls.getMethod("isMultiSimEnabled");
      bState = (Boolean) method.invoke(localTelephonyManager);

    } catch (Exception e) {
      try {
        Class<?> MSimClass = Class.forName("android.telephony.MSimTelephonyManager");
        Object localMSimTelephonyManagerObject = context.getSystemService("phone_msim");
        Method localMethod = MSimClass.getMethod("isMultiSimEnabled");
        Object[] tempObj = null;
        bState = (Boolean) localMethod.invoke(localMSimTelephonyManagerObject, tempObj);
      } catch (Exception e2) {
        bState = false;
      }
    }

    return bState;
  }

  /**
   * 获取(高通)SIM卡是否存在
   * 
   */
  public static boolean hasIccCard_Qualcomm(Context context, int simIndex) {
    // The four Qualcomm getters share this shape: load MSimTelephonyManager, fetch the
    // "phone_msim" service and call a one-int method with the SIM index. Here any failure prints
    // the stack trace and leaves the result false.
    Class<?>[] paramTypes = new Class<?>[1];
    paramTypes[0] = int.class;
    boolean isSimInsert = false;
    try {
      Class<?> MSimClass = Class.forName("android.telephony.MSimTelephonyManager");
      Object localMSimTelephonyManagerObject = context.getSystemService("phone_msim");
      Object[] params = {simIndex};
      Method localMethod = MSimClass.getMethod("hasIccCard", paramTypes);
      isSimInsert = (Boolean) localMethod.invoke(localMSimTelephonyManagerObject, params);
    } catch (Exception e) {
      e.printStackTrace(); // 写到log
    }

    return isSimInsert;
  }

  /**
   * 获取(高通)SIM卡是的电话号码
   * 
   */
  public static String getLine1Number_Qualcomm(Context context, int simIndex) {
    Class<?>[] paramTypes = new Class<?>[1];
    paramTypes[0] = int.class;
    // Stays null when any step of the reflective call throws.
    String line1Number = null;
    try {
      Class<?> MSimClass = Class.forName("android.telephony.MSimTelephonyManager");
      Object localMSimTelephonyManagerObject = context.getSystemService("phone_msim");
      Object[] params = {simIndex};
      Method localMethod = MSimClass.getMethod("getLine1Number", paramTypes);
      line1Number = (String) localMethod.invoke(localMSimTelephonyManagerObject, params);
    } catch (Exception e) {
      e.printStackTrace(); // 写到log
    }

    return line1Number;
  }

  /**
   * 获取(高通)SIM卡是的IMSI
   * 
   */
  public static String getImsi_Qualcomm(Context context, int simIndex) {
    Class<?>[] paramTypes = new Class<?>[1];
    paramTypes[0] = int.class;
    // Stays null when any step of the reflective call throws.
    String imsi = null;
    try {
      Class<?> MSimClass = Class.forName("android.telephony.MSimTelephonyManager");
      Object localMSimTelephonyManagerObject = context.getSystemService("phone_msim");
      Object[] params = {simIndex};
      Method localMethod = MSimClass.getMethod("getSubscriberId", paramTypes);// SubscriberId响应IMSI
      imsi = (String) localMethod.invoke(localMSimTelephonyManagerObject, params);
    } catch (Exception e) {
      e.printStackTrace(); // 写到log
    }

    return imsi;
  }

  /**
   * 获取(高通)SIM卡是的状态
   * 
   */
  public static int getSimState_Qualcomm(Context context, int simIndex) {
    Class<?>[] paramTypes = new Class<?>[1];
    paramTypes[0] = int.class;
    // -1 marks failure, because it is what comes back when the reflective call throws.
    int state = -1;
    try {
      Class<?> MSimClass = Class.forName("android.telephony.MSimTelephonyManager");
      Object localMSimTelephonyManagerObject = context.getSystemService("phone_msim");
      Object[] params = {simIndex};
      Method localMethod = MSimClass.getMethod("getSimState", paramTypes);
      state = (Integer) localMethod.invoke(localMSimTelephonyManagerObject, params);
    } catch (Exception e) {
      e.printStackTrace(); // 写到log
    }

    return state;
  }

  /**
   * 使用高通的双卡发短信
   * 
   * @param phoneNumber
   * @param messageBody
   * @param simIndex 0 选择卡1发送，1 选择卡2发送
   */
  public static boolean sendSms_Qual(Context context, String phoneNumber, String messageBody, int simIndex,
      long mId) {
    Log.i("MMS", "sendSms_Qual, simId=" + simIndex);
    boolean bState = false;
    try {// MSimSmsManager
      // Both methods are resolved before any part or PendingIntent is built, so a device without
      // MSimSmsManager goes straight to the fallback. The six types must match the vendor
      // signature in order: number, service center, parts, sent intents, delivery intents, SIM
      // index.
      Class<?> MSimClass = Class.forName("android.telephony.MSimSmsManager");

      Class<?>[] paramTypes = new Class<?>[6];
      paramTypes[0] = String.class;
      paramTypes[1] = String.class;
      paramTypes[2] = ArrayList.class;
      paramTypes[3] = ArrayList.class;
      paramTypes[4] = ArrayList.class;
      paramTypes[5] = int.class;

      final Method method_getDefault = MSimClass.getMethod("getDefault"); // 获取MSimClass
                                                                          // 此类的指定方法对象
      final Method method_sendMultipartTextMessage = MSimClass.getMethod("sendMultipartTextMessage",
          paramTypes);

      SmsManager localSmsManager = SmsManager.getDefault();
      ArrayList<String> messages = localSmsManager.divideMessage(messageBody);
      int messageCount = messages.size();
      if (messageCount == 0) {
        messages = localSmsManager.divideMessage("     ");
        messageCount = messages.size();
      }
      ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(messageCount);
      // flag stays 0 for every part except the last one on models whose name contains "Lenovo".
      int requestCode, flag;
      requestCode = flag = 0;
      Intent intent_send;
      for (int i = 0; i < messageCount; i++) {
        // Every part uses the message's MID as request code, so each message gets its own
        // PendingIntents, and its own Intent. Only the last carries the action and extras.
        requestCode = (int) mId;
        intent_send = new Intent();
        if (i == messageCount - 1) {
          intent_send.setAction(MmsReceiver.SMS_SEND_ACTION);
          intent_send.putExtra(MmsReceiver.EXTRA_MID, mId);
          if (Build.MODEL.contains("Lenovo")) {
            // On matching models the same bit (0x08000000) goes into the PendingIntent flags,
            // where it means FLAG_UPDATE_CURRENT, rather than the Intent flags.
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
          } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent_send.setFlags(134217728);
          }
          intent_send.putExtra(MmsReceiver.TAG_NUMBER, phoneNumber);
          intent_send.putExtra(MmsReceiver.TAG_BODY, messageBody);
        }
        sentIntents.add(PendingIntent.getBroadcast(context, requestCode, intent_send, flag));
      }

      // Service center and delivery intents are null; simIndex picks the card, 0 for the first and
      // 1 for the second.
      final Object[] params = new Object[6];
      params[0] = phoneNumber;
      params[1] = null;
      params[2] = messages;
      params[3] = sentIntents;
      params[4] = null;
      params[5] = simIndex;

      // getDefault is static, so it is invoked with a null receiver; the send is then invoked on
      // the manager it returns.
      final Object localMSimSmsManagerObject = method_getDefault.invoke(null, new Object[] {});

      method_sendMultipartTextMessage.invoke(localMSimSmsManagerObject, params);
      bState = true;
    } catch (Exception e) {
      e.printStackTrace(); // 写到log
      // The standard fallback receives no simIndex, so the chosen card no longer applies.
      Log.d("MMS", "sendSms_Qual fail=" + e.toString());
      // fallback to the default
      bState = sendSmsNormal(context, phoneNumber, messageBody, mId);
    }
    return bState;
  }

  /**
   * 使用联发科的双卡发短信
   * 
   * @param phoneNumber 手机号码
   * @param messageBody 消息内容
   * @param simId 0 选择卡1发送，1 选择卡2发送
   * @param mId
   */
  public static boolean sendSms_MTK(Context context, String phoneNumber, String messageBody, int simId,
      long mId) {
    Log.d("MMS", "sendSms_MTK, simId=" + simId);
    boolean bState = false;
    // Resolved outside the try, so an exception from getSlotById is not caught here and reaches
    // the caller instead of falling back.
    int slotId = SIMInfo.getSlotById(context, simId);
    try {
      Class<?> GeminiSmsManagerClass = Class.forName("android.telephony.gemini.GeminiSmsManager");// 直接使用类名字符串获取所在类

      Class<?>[] paramTypes = new Class<?>[6];
      paramTypes[0] = String.class;
      paramTypes[1] = String.class;
      paramTypes[2] = ArrayList.class;
      paramTypes[3] = int.class;
      paramTypes[4] = ArrayList.class;
      paramTypes[5] = ArrayList.class;

      // Unlike the Qualcomm signature, the slot int comes fourth, between the parts and the sent
      // intents.
      final Method method_sendMultipartTextMessageGemini = GeminiSmsManagerClass.getMethod(
          "sendMultipartTextMessageGemini", paramTypes);
      // 直接对象.getMathod来找方法
      // 第一个形参确定了方法，第二个形参确定了方法的参数列表

      SmsManager localSmsManager = SmsManager.getDefault();
      ArrayList<String> messages = localSmsManager.divideMessage(messageBody);
      int messageCount = messages.size();
      if (messageCount == 0) {
        messages = localSmsManager.divideMessage("     ");
        messageCount = messages.size();
      }
      ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(messageCount);
      // One Intent and one random request code serve every part. The last iteration adds the
      // action, the flag and the extras, including SIM_ID with the caller's simId rather than the
      // slot.
      Intent intent_send = new Intent();
      int requestCode;
      Random rd = new Random();
      requestCode = rd.nextInt();
      for (int i = 0; i < messageCount; i++) {
        if (i == messageCount - 1) {
          intent_send.setAction(MmsReceiver.SMS_SEND_ACTION);
          intent_send.setFlags(134217728);
          intent_send.putExtra(MmsReceiver.EXTRA_MID, mId);
          intent_send.putExtra(MmsReceiver.TAG_NUMBER, phoneNumber);
          intent_send.putExtra(MmsReceiver.TAG_BODY, messageBody);
          intent_send.putExtra(MmsReceiver.SIM_ID, simId);
        }
        sentIntents.add(PendingIntent.getBroadcast(context, requestCode, intent_send, 0));
      }

      // The values follow paramTypes: number, null service center, parts, slot, sent intents, null
      // delivery intents.
      final Object[] params = {phoneNumber, null, messages, slotId, sentIntents, null};

      method_sendMultipartTextMessageGemini.invoke(null, params);// static方法

      bState = true;
    } catch (Exception e) {
      // Any failure in the Gemini path, including a missing class or method, retries through
      // sendSms_MTK2 with the same arguments.
      e.printStackTrace(); // 写到log
      // fallback to the default
      bState = sendSms_MTK2(context, phoneNumber, messageBody, simId, mId);
    }
    return bState;
  }

  /**
   * Second MediaTek path through SmsManagerEx, reached when the Gemini call fails. It resolves the
   * slot again and builds parts and intents as sendSms_MTK does. The slot goes last, and the send
   * method is invoked on the instance from getDefault. If this also throws, the standard sender
   * runs, which receives no simId.
   */
  public static boolean sendSms_MTK2(Context context, String phoneNumber, String messageBody, int simId,
      long mId) {
    Log.d("MMS", "sendSms_MTK2, simId=" + simId);
    boolean bState = false;
    int slotId = SIMInfo.getSlotById(context, simId);
    try {
      Class<?> smsManagerExClass = Class.forName("com.mediatek.telephony.SmsManagerEx");// 直接使用类名字符串获取所在类

      Class<?>[] paramTypes = new Class<?>[6];
      paramTypes[0] = String.class;
      paramTypes[1] = String.class;
      paramTypes[2] = ArrayList.class;
      paramTypes[3] = ArrayList.class;
      paramTypes[4] = ArrayList.class;
      paramTypes[5] = int.class;

      final Method method_getDefault = smsManagerExClass.getMethod("getDefault");
      final Method method_sendMultipartTextMessage = smsManagerExClass.getMethod(
          "sendMultipartTextMessage", paramTypes);

      SmsManager localSmsManager = SmsManager.getDefault();
      ArrayList<String> messages = localSmsManager.divideMessage(messageBody);
      int messageCount = messages.size();
      if (messageCount == 0) {
        messages = localSmsManager.divideMessage("     ");
        messageCount = messages.size();
      }
      ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(messageCount);
      Intent intent_send = new Intent();
      int requestCode;
      Random rd = new Random();
      requestCode = rd.nextInt();
      for (int i = 0; i < messageCount; i++) {
        if (i == messageCount - 1) {
          intent_send.setAction(MmsReceiver.SMS_SEND_ACTION);
          intent_send.setFlags(134217728);
          intent_send.putExtra(MmsReceiver.EXTRA_MID, mId);
          intent_send.putExtra(MmsReceiver.TAG_NUMBER, phoneNumber);
          intent_send.putExtra(MmsReceiver.TAG_BODY, messageBody);
          intent_send.putExtra(MmsReceiver.SIM_ID, simId);
        }
        sentIntents.add(PendingIntent.getBroadcast(context, requestCode, intent_send, 0));
      }

      final Object[] params = new Object[6];

      params[0] = phoneNumber;
      params[1] = null;
      params[2] = messages;
      params[3] = sentIntents;
      params[4] = null;
      // Last position, matching paramTypes[5]; the Gemini call instead takes the slot fourth.
      params[5] = slotId;

      final Object localSmsManagerExObject = method_getDefault.invoke(null, new Object[] {});
      method_sendMultipartTextMessage.invoke(localSmsManagerExObject, params);
      bState = true;
    } catch (Exception e) {
      e.printStackTrace();
      bState = sendSmsNormal(context, phoneNumber, messageBody, mId);
    }
    return bState;
  }

}
