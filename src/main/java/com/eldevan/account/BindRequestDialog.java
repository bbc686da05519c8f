/*
 * A title-less activity, driven only by its launching intent, that shows one of two dialogs. One
 * asks the logged-in user to approve a WeChat binding from a sender; the other shows a plain
 * reminder text. onCreate reads every extra into fields and then picks one branch, or finishes at
 * once if neither applies. In the bind prompt, the two buttons pass 1 (agree) or 0 (refuse) to
 * reply2Server. That method reads the weixinId and sender fields that onCreate set, and sends the
 * reply through AccountController on a new thread. The reminder dialog closes the activity when it
 * is dismissed.
 */
package com.eldevan.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.eldevan.common.account.AccountController;
import com.eldevan.common.account.AccountModel;
import com.eldevan.common.widget.CommonConfirmDialog;

/**
 * <p>
 * Description: 绑定申请对话框
 */
public class BindRequestDialog extends Activity {

    public static final String EXTRA_WEIXIN_ID = "weixinId";
    public static final String EXTRA_SENDER = "sender";
    private final static String TAG = "AccountBind";
    private AccountModel accountModel = null;
    private String weixinId;
    private String sender;
    private int mAction = 0;
    private String mContent;
    private String mPackageName;
    private String mAppName;
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_ACTION_DATA = "data";
    /**
     * This is the action code for the reminder dialog; onCreate compares the EXTRA_ACTION extra
     * with it.
     */
    public static final int ACTION_LAUNCHER_MISS_YOU = 1003;
    public static final String EXTRA_PACKAGE_NAME = "package";
    public static final String EXTRA_APP_NAME = "appname";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before any content is set, because requestWindowFeature throws once
        // the window content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        weixinId = intent.getStringExtra(EXTRA_WEIXIN_ID);
        sender = intent.getStringExtra(EXTRA_SENDER);
        // The default of -1 means an intent without the action extra can never equal 1003, so it
        // only shows a dialog if it carries bind extras.
        mAction = intent.getIntExtra(EXTRA_ACTION, -1);
        mContent = intent.getStringExtra(EXTRA_ACTION_DATA);
        mPackageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        mAppName = intent.getStringExtra(EXTRA_APP_NAME);
        Log.d(TAG, "weixinId:" + weixinId + ";" + "sender:" + sender);

        // A WeChat bind request wins over any action; it needs both extras present and a non-empty
        // weixinId, while sender may be empty. If neither branch applies, no dialog is shown and the
        // activity finishes.
        if (null != weixinId && null != sender
                && weixinId.length() > 0) {
            handleWeixinBind();
        } else if (mAction == ACTION_LAUNCHER_MISS_YOU) {
            handleMissyou(mContent);
        } else {
            finish();
        }
    }
    
    /**
     * The content is passed on unchecked and may be null when the action extra came without data.
     * Tying finish to dismissal closes the activity however the dialog goes away, so no empty
     * activity is left on screen.
     */
    private void handleMissyou(String content) {
        CommonConfirmDialog messageDialog = new CommonConfirmDialog(this);
        messageDialog.setTitleTip(getString(R.string.remind));
        messageDialog.setContent(content);
        messageDialog.setBtnStr(getString(R.string.already_know));
        messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();

            }
        });
        messageDialog.display();
    }
    private void handleWeixinBind() {

        // 找到此手机当前登陆的账号
        AccountController con = AccountController.getInstance(BindRequestDialog.this);
        // The bind prompt is only offered to an account logged in on this phone; without one it
        // logs and finishes without showing a dialog.
        accountModel = con.getAccountInfo(BindRequestDialog.this, false);
        if (accountModel == null) {
            Log.e(TAG, "accountModel==null" + "    weixinId=" + weixinId
                    + "sender=" + sender);
            finish();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(BindRequestDialog.this);
        builder.setTitle(getString(R.string.apply_relevance));
        // is_sure_bind is a format string filled with sender, so an empty sender, which onCreate
        // allows, leaves that slot blank.
        builder.setMessage(getString(R.string.is_sure_bind, sender));
        // The agree button sends willBind 1 and the not_agree button sends 0; the value goes to
        // replyBindRequest unchanged.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                reply2Server(1);

            }
        });
        builder.setNegativeButton(R.string.not_agree, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                reply2Server(0);
            }
        });
        AlertDialog dialog = builder.create();
        // 点击空白地方不取消
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The reply runs on a new thread, so the button handler returns at once. Each tap starts its
     * own thread, and that thread keeps a reference to this activity until replyBindRequest
     * returns.
     */
    protected void reply2Server(final int willBind) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                AccountController.getInstance(BindRequestDialog.this).replyBindRequest(BindRequestDialog.this, weixinId, sender, willBind);
            }
        }).start();
    }

}
