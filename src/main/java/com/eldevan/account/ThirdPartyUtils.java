/*
 * Runs QQ login through the Tencent SDK and hands the result to the caller's Handler. init must
 * run first: it picks the app id from the package name, creates the SDK objects and restores any
 * saved token, openId and expiry from LocalSharedPreference. activeByQQ starts an interactive
 * login. On success its listener saves the credentials and calls updateUserInfo, which fetches the
 * profile and posts the shared mAuthResponse as a C_AUTH_QQ message. logout ends the session and
 * drops the handler.
 */
package com.eldevan.account;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.eldevan.account.tool.LocalSharedPreference;
import com.eldevan.common.account.QQAuthResponse;
import com.eldevan.common.widget.RuyiToast;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class ThirdPartyUtils {

  private static final String TAG = "Account3rd";

  private Tencent mTencent = null;
  private Context mContext;
  private Handler mEventHandler;
  private QQAuth mQQAuth = null;
  private UserInfo mUserInfo = null;
  /**
   * Built in two stages: the login reply is parsed first, then the profile reply is parsed into it
   * before it is sent as the message object.
   */
  private QQAuthResponse mAuthResponse = new QQAuthResponse();

  private class BaseUiListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
      AccountCommon.parseAuthQQResponseFirst(mAuthResponse, response.toString());
      LocalSharedPreference lsp = new LocalSharedPreference(mContext);
      lsp.saveOpenId_QQ(mAuthResponse.openID);
      // Stores an absolute expiry in epoch milliseconds, because expires_in is in seconds: "7200"
      // at a current time of 1,000,000 ms gives 1,000,000 + 7,200,000 = 8,200,000. A non-numeric
      // expires_in throws here, so the token is not saved and doComplete never runs.
      lsp.saveExpires_in_QQ(String.valueOf(System.currentTimeMillis() + Long.parseLong(mAuthResponse.expires_in) * 1000));
      lsp.saveAccess_token_QQ(mAuthResponse.access_token);
      // The cast assumes the SDK reply is a JSONObject.
      doComplete((JSONObject) response);
    }

    protected void doComplete(JSONObject values) {
    }

    @Override
    public void onError(UiError e) {
      RuyiToast.show(mContext, "出错: " + e.errorDetail);
      Log.d(TAG, "baseUIlistener::onError->values=" + e.toString());
    }

    @Override
    public void onCancel() {
      RuyiToast.show(mContext, "取消 ");
      Log.d(TAG, "baseUIlistener::onCancel.");
    }
  }

  public static final int C_AUTH_QQ = 0x99;

  public ThirdPartyUtils() {
  }

  public void init(Context context, Handler eventHandler) {
    mContext = context;
    String QQ_APP_ID = "YOUR_QQ_APP_ID";
    if (context.getPackageName().equals("com.eldevan.lele")) {
      QQ_APP_ID = "YOUR_LELE_QQ_APP_ID";
    }
    mEventHandler = eventHandler;
    // Both creations are guarded, so a repeated init keeps the first SDK objects and only replaces
    // the context and handler.
    if (mQQAuth == null) {
      mQQAuth = QQAuth.createInstance(QQ_APP_ID, context);
    }

    if (mTencent == null) {
      mTencent = Tencent.createInstance(QQ_APP_ID, context);
      LocalSharedPreference lsp = new LocalSharedPreference(context);
      String token = lsp.getAccess_token_QQ();
      // The saved session is restored only when token, openId and expiry are all non-empty; if any
      // one is missing, the SDK starts with no session.
      if (token != null && token.length() > 0) {
        String openId = lsp.getOpenId_QQ();
        if (openId != null && openId.length() > 0) {
          String expire = lsp.getExpires_in_QQ();
          if (expire != null && expire.length() > 0) {
            mTencent.setOpenId(openId);
            mTencent.setAccessToken(token, expire);
          }
        }
      }
    }
  }

  /**
   * 使用第三方方式登录
   */
  public void activeByQQ() {
    // mQQAuth is set only by init, so init must run before this. Any valid session is closed
    // first, so every call starts a fresh login, and mContext must be an Activity for the login
    // call's cast.
    if (mQQAuth.isSessionValid()) {
      mQQAuth.logout(mContext);
    }
    Log.d(TAG, "isSessionValid = false");
    IUiListener listener = new BaseUiListener() {
      @Override
      protected void doComplete(JSONObject values) {
        updateUserInfo();
      }

    };
    // 获取所有权限
    mQQAuth.login((Activity) mContext, "all", listener);
  }

  private void updateUserInfo() {
    // Reached from the login listener, so a session that is no longer valid only logs and posts
    // nothing.
    if (mQQAuth != null && mQQAuth.isSessionValid()) {
      Log.d(TAG, "UpdateUserInfo->valid, willget userinfo.");
      IUiListener listener = new IUiListener() {

        @Override
        public void onError(UiError e) {
          Log.d(TAG, "UpdateUserInfo->onError");

        }

        @Override
        public void onComplete(final Object response) {
          Log.d(TAG, "UpdateUserInfo->onComplete");
          // After logout there is no handler: the reply is dropped.
          if (mEventHandler == null) {
            return;
          }
          Message msg = mEventHandler.obtainMessage(C_AUTH_QQ);
          // The login-stage response goes into the second parse, and its return value becomes both
          // the stored response and msg.obj.
          mAuthResponse = AccountCommon.parseAuthQQResponseSecond(mAuthResponse, response.toString());
          msg.obj = mAuthResponse;
          mEventHandler.sendMessage(msg);
        }

        @Override
        public void onCancel() {
          Log.d(TAG, "UpdateUserInfo->onCancel");
        }

      };
      mUserInfo = new UserInfo(mContext, mQQAuth.getQQToken());
      mUserInfo.getUserInfo(listener);

    } else {
      Log.d(TAG, "UpdateUserInfo->session invalid");
    }
  }

  public void logout() {
    if (mQQAuth.isSessionValid()) {
      mQQAuth.logout(mContext);
    }
    mEventHandler = null;
  }

}
