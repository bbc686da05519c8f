/*
 * Lets a user recover a password either through a third-party (QQ) login or through an SMS to a
 * phone number typed on an on-screen digit pad. Every click goes to one onClick that switches on
 * the small ids assigned in getView. The login path authorises through ThirdPartyUtils; its
 * C_AUTH_QQ message on mEventHandler calls doActive, which looks up the account on a worker
 * thread. If an account is found, doActive opens PasswordChange with the user jid and password and
 * finishes. The phone path checks the number, then posts MSG_VERIFY_FAILED, whose handler offers
 * to send a verification SMS.
 */
package com.eldevan.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevan.account.mms.MessageSender;
import com.eldevan.account.mms.MmsUtils;
import com.eldevan.common.account.AccountController;
import com.eldevan.common.account.AccountModel;
import com.eldevan.common.account.QQAuthResponse;
import com.eldevan.common.network.HttpUtilities;
import com.eldevan.common.ui.BaseActivity;
import com.eldevan.common.widget.CommonConfirmDialog;
import com.eldevan.common.widget.RuyiToast;
import com.eldevan.common.widget.TopBarView;

import java.util.List;

public class ForgotPassword extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener {
    private static final String TAG = "AccountForget";

    /**
     * View ids assigned at runtime in getView so onClick can switch on them. They share values
     * with the MSG_ codes below, but those are compared only with msg.what, never with view ids.
     */
    private static final int TELEPHONE_CONTACT = 1;

    private static final int RETRIEVE_PASSWORD = 2;

    private static final int CLICK_INPUT = 3;

    private static final int IMG_LAYOUT = 4;

    private static final int COVER_BTN_0 = 5;

    private static final int COVER_BTN_1 = 6;

    private static final int COVER_BTN_2 = 7;

    private static final int COVER_BTN_3 = 8;

    private static final int COVER_BTN_4 = 9;

    private static final int COVER_BTN_5 = 10;

    private static final int COVER_BTN_6 = 11;

    private static final int COVER_BTN_7 = 12;

    private static final int COVER_BTN_8 = 13;

    private static final int COVER_BTN_9 = 14;

    private static final int COVER_BTN_DEL = 15;

    private TextView mVerifyNumber;

    private LinearLayout mKeyboardLayout;

    private TopBarView mTitleLayoutView;

    private ImageView mCoverBtn0;

    private ImageView mCoverBtn1;

    private ImageView mCoverBtn2;

    private ImageView mCoverBtn3;

    private ImageView mCoverBtn4;

    private ImageView mCoverBtn5;

    private ImageView mCoverBtn6;

    private ImageView mCoverBtn7;

    private ImageView mCoverBtn8;

    private ImageView mCoverBtn9;

    private ImageView mCoverBtnnull;

    private ImageView mCoverBtndel;

    /**
     * Shows the digits typed on the pad; its text is overwritten from inputNumber after each key.
     * The phone check reads this field, not the buffer.
     */
    private EditText mInputNamber;

    private ImageView mClickInput;

    private ImageView mVerificationNumber;

    private ImageView nextLayout;

    /**
     * Digit buffer edited by the pad: inputpassword appends, deletepassword removes the last digit
     * and a long press on delete clears it.
     */
    private StringBuffer inputNumber = new StringBuffer();

    /**
     * Set on the UI thread when the verify button is pressed and read by the worker thread started
     * there.
     */
    private String phoneNumber;
    
    private String pwd;

    public static final String EXTRA_PWD = "pwd";

    public static final String EXTRA_USERJID = "userjid";

    public static final String EXTRA_MODE_NEW_PWD = "SET_PW";

    /**
     * Loaded once in onCreate and may be null, so the C_AUTH_QQ branch checks it before reading
     * user_jid.
     */
    private AccountModel accountModel = null;

    /**
     * Created on the first retrieve click and reused afterwards; onDestroy logs it out only if it
     * exists.
     */
    private ThirdPartyUtils mThirdParty = null;

    /**
     * These codes share mEventHandler with the C_AUTH_QQ message. MSG_ACTIVE_START has no case in
     * handleMessage, so sending it does nothing.
     */
    protected static final int MSG_VERIFY_FAILED = 1;

    protected static final int MSG_ACTIVE_START = 2;

    protected static final int MSG_ACTIVE_END = 3;

    /**
     * Created while the activity is constructed on the main thread, so messages posted from the
     * worker threads in onClick and doActive are handled on that thread, where toasts and dialogs
     * can be shown.
     */
    private Handler mEventHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case ThirdPartyUtils.C_AUTH_QQ:
                    // The obj of a C_AUTH_QQ message is cast to QQAuthResponse. Only the provider
                    // name and openID reach the lookup in doActive.
                    QQAuthResponse res = (QQAuthResponse) msg.obj;
                    doActive(accountModel == null ? null : accountModel.user_jid, res.nickname, "QQ",
                            res.openID);
                    break;
                case MSG_VERIFY_FAILED:
                    // Ends the active state before showing the SMS dialog for the number carried
                    // in obj.
                    mEventHandler.sendEmptyMessage(MSG_ACTIVE_END);
                    verifyBySms((String) msg.obj);
                    break;
                case MSG_ACTIVE_END:
                    // an empty user jid means no account is bound to this QQ login
                    String user_jid = (String) msg.obj;
                    if (user_jid != null && user_jid.length() <= 0)
                        RuyiToast.show(ForgotPassword.this,
                                R.string.qq_account_not_exist);
                    break;
            }
            super.handleMessage(msg);
        };
    };

    private void verifyBySms(String mobile) {
        // The dialog appears only when MessageSender can read a SIM card; otherwise a toast
        // reports the missing SIM and nothing is sent.
        if (MessageSender.readSIMCard(this)) {
            final CommonConfirmDialog menuDialog = new CommonConfirmDialog(this);
            menuDialog.setTitleTip(R.string.verify_by_sms);
            menuDialog.setContent(R.string.send_sms_verify);
            menuDialog.setBtnStr(R.string.sms_send);
            menuDialog.setOnConfirmListener(new CommonConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // Confirming sends at once; cancelling only dismisses the dialog.
                    sendSms(mobile);
                }
            });
            menuDialog.setOnCancelListener(new CommonConfirmDialog.OnCancelListener() {
                @Override
                public void onCancel() {
                    menuDialog.dismiss();
                }
            });
            menuDialog.display();
        } else {
            RuyiToast.show(this, getString(R.string.sms_fail_with_no_sim));
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        // first fetch the former account
        accountModel = AccountController.getInstance(this).getAccountInfo(this,
                false);

        // init UI here
        getView();
        initTitleLayout();
    }

    private void getView() {
        mKeyboardLayout = (LinearLayout) findViewById(R.id.keyboard_layout);
        mInputNamber = (EditText) findViewById(R.id.input_namber);

        mClickInput = (ImageView) findViewById(R.id.Click_input);
        // Replacing the layout ids with the constants above is what lets onClick switch on them.
        // After this, lookups must use the new ids, as findViewById(RETRIEVE_PASSWORD) does.
        mClickInput.setId(CLICK_INPUT);

        mVerificationNumber = (ImageView) findViewById(R.id.img_Layout);
        mVerificationNumber.setId(IMG_LAYOUT);

        mVerifyNumber = (TextView) findViewById(R.id.bt_info);
        mVerifyNumber.setText(getResources().getString(
                R.string.Verification_number));

        mClickInput.setOnClickListener(this);
        mVerificationNumber.setOnClickListener(this);
        findViewById(R.id.retrieve_by_qq).setId(RETRIEVE_PASSWORD);
        findViewById(RETRIEVE_PASSWORD).setOnClickListener(this);

        mCoverBtn0 = (ImageView) findViewById(R.id.cover_btn_0);
        mCoverBtn1 = (ImageView) findViewById(R.id.cover_btn_1);
        mCoverBtn2 = (ImageView) findViewById(R.id.cover_btn_2);
        mCoverBtn3 = (ImageView) findViewById(R.id.cover_btn_3);
        mCoverBtn4 = (ImageView) findViewById(R.id.cover_btn_4);
        mCoverBtn5 = (ImageView) findViewById(R.id.cover_btn_5);
        mCoverBtn6 = (ImageView) findViewById(R.id.cover_btn_6);
        mCoverBtn7 = (ImageView) findViewById(R.id.cover_btn_7);
        mCoverBtn8 = (ImageView) findViewById(R.id.cover_btn_8);
        mCoverBtn9 = (ImageView) findViewById(R.id.cover_btn_9);

        mCoverBtndel = (ImageView) findViewById(R.id.cover_btn_del);
        mCoverBtnnull = (ImageView) findViewById(R.id.cover_btn_null);

        mCoverBtn0.setId(COVER_BTN_0);
        mCoverBtn1.setId(COVER_BTN_1);
        mCoverBtn2.setId(COVER_BTN_2);
        mCoverBtn3.setId(COVER_BTN_3);
        mCoverBtn4.setId(COVER_BTN_4);
        mCoverBtn5.setId(COVER_BTN_5);
        mCoverBtn6.setId(COVER_BTN_6);
        mCoverBtn7.setId(COVER_BTN_7);
        mCoverBtn8.setId(COVER_BTN_8);
        mCoverBtn9.setId(COVER_BTN_9);
        mCoverBtndel.setId(COVER_BTN_DEL);

        // The delete key has both listeners: a tap removes one digit and a long press clears the
        // buffer.
        mCoverBtndel.setOnLongClickListener(this);

        mCoverBtn0.setOnClickListener(this);
        mCoverBtn1.setOnClickListener(this);
        mCoverBtn2.setOnClickListener(this);
        mCoverBtn3.setOnClickListener(this);
        mCoverBtn4.setOnClickListener(this);
        mCoverBtn5.setOnClickListener(this);
        mCoverBtn6.setOnClickListener(this);
        mCoverBtn7.setOnClickListener(this);
        mCoverBtn8.setOnClickListener(this);
        mCoverBtn9.setOnClickListener(this);
        mCoverBtn0.setOnClickListener(this);
        mCoverBtndel.setOnClickListener(this);
        // mCoverBtnnull keeps its layout id, which matches no case in onClick, so its clicks do
        // nothing.
        mCoverBtnnull.setOnClickListener(this);

    }

    private void initTitleLayout() {
        mTitleLayoutView = (TopBarView) findViewById(R.id.forget_psw_titleView);
        mTitleLayoutView.setOptionLayoutVisible(false);
        mTitleLayoutView.setTitle(R.string.forget_password);
        mTitleLayoutView.setTitleSize();
        mTitleLayoutView.setOnCancelListener(new TopBarView.OnCancelClickListener() {
            @Override
            public void onCancelClickListener() {
                ForgotPassword.this.finish();
            }
        });
    }

    protected void onDestroy() {
        // Logs out the third-party session only if a retrieve click created it.
        if (mThirdParty != null) {
            mThirdParty.logout();
        }
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case TELEPHONE_CONTACT: {
                Intent intent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:010-5550100"));
                startActivity(intent);
            }
                break;
            case RETRIEVE_PASSWORD:
                // The helper is created and bound to mEventHandler once; without a network
                // connection a toast is shown and no login starts.
                if (mThirdParty == null) {
                    mThirdParty = new ThirdPartyUtils();
                    mThirdParty.init(this, mEventHandler);
                }
                if (HttpUtilities.isNetworkConnected(this))
                    mThirdParty.activeByQQ();
                else
                    RuyiToast.show(this, getString(R.string.no_network));
                break;
            case CLICK_INPUT:
                // Toggles the digit pad between shown and hidden.
                if (mKeyboardLayout.getVisibility() == View.GONE) {
                    mKeyboardLayout.setVisibility(View.VISIBLE);
                } else {
                    mKeyboardLayout.setVisibility(View.GONE);
                }
                break;
            case IMG_LAYOUT:
                phoneNumber = mInputNamber.getText().toString();
                // Accepts exactly eleven characters: 1, then one of 3, 4, 5 or 8, then nine
                // digits. For example 13812345678 passes; 12812345678 and any ten-digit number
                // fail.
                String phoneStr = "^1[3|4|5|8][0-9]\\d{8}$";
                if ((phoneNumber.length() < 5)
                        || (!phoneNumber.matches(phoneStr))) {
                    RuyiToast.show(this,
                            R.string.please_input_right_phone_number);
                } else {
                    new Thread(new Runnable() {
                        public void run() {
                            // The worker posts MSG_ACTIVE_START and then MSG_VERIFY_FAILED
                            // carrying the number, so the SMS dialog is shown from the main
                            // thread. In the catch branch obj stays null, and verifyBySms receives
                            // null.
                            mEventHandler.sendEmptyMessage(MSG_ACTIVE_START);
                            Log.d(TAG, "clientid");
                            try {
                                Message msg = mEventHandler.obtainMessage(MSG_VERIFY_FAILED);
                                msg.obj = phoneNumber;
                                mEventHandler.sendMessage(msg);
                            } catch (Exception e) {
                                Message msg = mEventHandler
                                        .obtainMessage(MSG_VERIFY_FAILED);
                                mEventHandler.sendMessage(msg);
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                break;
            case COVER_BTN_0:
                inputpassword(0);
                break;
            case COVER_BTN_1:
                inputpassword(1);
                break;
            case COVER_BTN_2:
                inputpassword(2);
                break;
            case COVER_BTN_3:
                inputpassword(3);
                break;
            case COVER_BTN_4:
                inputpassword(4);
                break;
            case COVER_BTN_5:
                inputpassword(5);
                break;
            case COVER_BTN_6:
                inputpassword(6);
                break;
            case COVER_BTN_7:
                inputpassword(7);
                break;
            case COVER_BTN_8:
                inputpassword(8);
                break;
            case COVER_BTN_9:
                inputpassword(9);
                break;
            case COVER_BTN_DEL:
                deletepassword();
                break;
        }

    }

    protected void sendSms(String mobile) {
        // Uses the first SIM listed, or -1 when the list is null or empty, and passes it to
        // MmsUtils.sendSms together with the mobile number.
        List<MessageSender.SimInfo> simInfoList = MessageSender.getSimList(this);
        int simid = -1;
        if (simInfoList != null && simInfoList.size() > 0) {
            simid = simInfoList.get(0).simId;
        }
        MmsUtils.sendSms(this, 2, "clientid", simid, mobile);
    }

    private void inputpassword(int number) {
        // Each digit is appended and the whole buffer is written back, so the field always shows
        // the full buffer.
        if (inputNumber != null) {
            inputNumber.append(number);
            mInputNamber.setText(inputNumber);
        }
    }

    private void deletepassword() {
        int inputPw = inputNumber.length();
        // Both branches remove at most one character: "138" becomes "13", "1" becomes "", and an
        // empty buffer stays empty.
        if (inputPw > 1) {
            inputNumber.delete(inputPw - 1, inputPw);
        } else {
            inputNumber.delete(0, inputPw);
        }
        mInputNamber.setText(inputNumber.toString());
    }

    public boolean onLongClick(View view) {
        inputNumber.delete(0, inputNumber.length());
        mInputNamber.setText("");
        // Returning false leaves the long press unconsumed, so the release can still deliver
        // onClick. That runs deletepassword on the now empty buffer, which changes nothing.
        return false;
    }

    public void doActive(final String userjid, final String nickname,
            final String thridKeyID, final String openID) {
        // The lookup runs on a new thread. The handler then gets MSG_ACTIVE_END with the found
        // user jid, or with a null obj when getPwdByThirdparty returns null, and it shows a toast
        // only for an empty jid.
        new Thread(new Runnable() {
            public void run() {
                mEventHandler.sendEmptyMessage(MSG_ACTIVE_START);
                AccountController.getInstance(ForgotPassword.this);
                AccountModel tempAccount = AccountController.getPwdByThirdparty(
                        ForgotPassword.this, thridKeyID, openID);
                android.os.Message msg = mEventHandler
                        .obtainMessage(MSG_ACTIVE_END);
                if (tempAccount != null) {
                    msg.obj = tempAccount.user_jid;
                    // Only a non-empty jid opens PasswordChange, with EXTRA_MODE_NEW_PWD true and
                    // the returned password, and closes this screen. MSG_ACTIVE_END is sent
                    // afterwards in every case.
                    if (tempAccount.user_jid.length() > 0) {
                        Intent in = new Intent();
                        in.setClass(ForgotPassword.this, PasswordChange.class);
                        in.putExtra(EXTRA_USERJID, tempAccount.user_jid);
                        in.putExtra(EXTRA_PWD, tempAccount.password);
                        in.putExtra(EXTRA_MODE_NEW_PWD, true);
                        startActivity(in);
                        finish();
                    }
                }
                mEventHandler.sendMessage(msg);
            }
        }).start();
    }
}
