/*
 * Changes or sets the account password in two steps on one screen. While mCanSetPwd is false, a
 * button tap compares the MD5 of the typed text with the stored hash and, on a match, switches to
 * new-password mode. The next tap hashes the new text and passes it, with the stored old hash and
 * user_jid, to AccountController.changePwd on a worker thread. The worker reports through
 * mEventHandler, which hides the progress dialog, shows a toast, and closes the screen on success.
 */
package com.eldevan.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldevan.common.StorageUtils;
import com.eldevan.common.account.AccountColumnDef;
import com.eldevan.common.account.AccountController;
import com.eldevan.common.account.AccountDB;
import com.eldevan.common.account.AccountModel;
import com.eldevan.common.network.HttpUtilities;
import com.eldevan.common.tool.DeviceInfoUtil;
import com.eldevan.common.tool.MyMD5;
import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;
import com.eldevan.common.widget.RuyiToast;
import com.eldevan.common.widget.TopBarView;

public class PasswordChange extends Activity implements View.OnClickListener {

	private static final String TAG = "AccountChpwd";

	/**
	 * MSG_ACTIVE_START is posted just before the worker starts. Because the handler queue is first
	 * in, first out, the dialog exists before a result message hides it.
	 */
	private static final int MSG_FAILURE = 0x01;
	private static final int MSG_SUCCESS = 0x02;
	private static final int MSG_ACTIVE_START = 0x03;
	/**
	 * These replace the layout ids in initview so onClick can switch on them, so the three values
	 * must stay distinct.
	 */
	private static final int ID_NEXT = 0x1;
	/**
	 * True means the next hintShow call masks the text.
	 */
	private boolean HINT_SHOW = true;

	private EditText mEditPwd;
	private TextView hint_pwd;
	private TextView mLossPwdTextView;
	private TextView mNextTextView;
	private LoginDialog mLoginDialog;
	/**
	 * True means the next button tap submits a new password instead of checking the old one.
	 */
	private boolean mCanSetPwd = false;
	private String extraPwd = null;
	private String extraUserJid = null;

	private TopBarView mTitleLayoutView;

	Context mContext;

	private HeightManager.LELE_MODE mLeleMode;
	private int mFontSize = 0;
	private int mFontSizeHint;

	private static final int LOSS_PWD = 0x3;
	private static final int HINT_PWD = 0x2;

	/**
	 * Built on the main thread during construction, so messages sent from the worker run where
	 * views and toasts may be touched.
	 */
	private Handler mEventHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_FAILURE:
				mLoginDialog.hiddenDialog();
				RuyiToast.show(mContext,
						getString(R.string.Modify_failure));
				break;
			case MSG_SUCCESS:
				mLoginDialog.hiddenDialog();
				RuyiToast.show(mContext,
						getString(R.string.Modify_success));
				finish();
				break;
			case MSG_ACTIVE_START:
				// Created on first use and reused for later submits.
				if (null == mLoginDialog) {
					mLoginDialog = new LoginDialog(PasswordChange.this,
							mFontSize, getString(R.string.dialog_is_changing_pwd));
				}
				mLoginDialog.showDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);

		mContext = this;
		if (StorageUtils.getDefaultMode(this) == StorageUtils.MODE_YOUNG) {
			mLeleMode = HeightManager.LELE_MODE.Children;
		} else {
			mLeleMode = HeightManager.LELE_MODE.Parent;
		}
		mFontSize = FontManagerImpl.getInstance(this).getLeleButtonSize(
				mLeleMode);
		mFontSizeHint = FontManagerImpl.getInstance(this).getLeleListHintSize(
				mLeleMode);

		initTitleLayout();
		initview();
		Intent in = getIntent();
		extraPwd = in.getStringExtra("pwd");
		extraUserJid = in.getStringExtra("userjid");
		boolean isSetPwd = in.getBooleanExtra("SET_PW", false);
		AccountModel model = AccountController.getInstance(this)
				.getAccountInfo(this, false);
		// Verification is skipped when the stored account has no password and its IMEI matches
		// this device, or when the caller passes SET_PW true.
		if (model != null && !model.hasPassword()
				&& model.getImei().equals(DeviceInfoUtil.getImei(this))) {
			mCanSetPwd = true;
		}
		if (isSetPwd) {
			mCanSetPwd = true;
		}

		if (mCanSetPwd) {
			mTitleLayoutView.setTitle(R.string.privacy_set_password);
			mEditPwd.setHint(R.string.please_input_new_password);
			mNextTextView.setText(R.string.save);
		}
		mLossPwdTextView.setVisibility(View.GONE);
	}

	private void initTitleLayout() {

		mTitleLayoutView = (TopBarView) this
				.findViewById(R.id.changePassword_titleView);
		mTitleLayoutView.setOptionLayoutVisible(false);
		mTitleLayoutView.setTitle(R.string.current_pwd);
		mTitleLayoutView.setTitleSize();

		mTitleLayoutView
				.setOnCancelListener(new TopBarView.OnCancelClickListener() {
					@Override
					public void onCancelClickListener() {
						finish();
					}
				});
	}

	public void initview() {

		mEditPwd = (EditText) findViewById(R.id.edit_pwd);
		mLossPwdTextView = (TextView) findViewById(R.id.loss_pwd);
		hint_pwd = (TextView) findViewById(R.id.hint_pwd);
		mNextTextView = (TextView) findViewById(R.id.public_bttton);
		mEditPwd.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mEditPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Four or more characters are needed: "abc" leaves the button disabled, "abcd"
				// enables it.
				mNextTextView.setEnabled(mEditPwd.getText().length() > 3);
			}
		});

		hint_pwd.setId(HINT_PWD);
		mLossPwdTextView.setId(LOSS_PWD);
		mNextTextView.setId(ID_NEXT);
		hint_pwd.setVisibility(View.GONE);
		mNextTextView.setOnClickListener(this);
		mLossPwdTextView.setOnClickListener(this);
		hint_pwd.setOnClickListener(this);

	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case ID_NEXT:
			String newPwd = this.mEditPwd.getText().toString();
			// Hashing first means both the comparison and the submitted password are in MD5 form.
			newPwd = MyMD5.getMD5(newPwd);

			if (!mCanSetPwd) {
				AccountModel model = AccountController.getInstance(this)
						.getAccountInfo(this, false);
				// A null stored password counts as a match and unlocks new-password mode. A
				// mismatch shows a toast and clears the field.
				if (model.password != null && !model.password.equals(newPwd)) {
					RuyiToast.show(this, "旧密码不正确");
					mEditPwd.setText("");
					break;
				} else {
					mCanSetPwd = true;
					mEditPwd.setText("");
					mEditPwd.setHint(R.string.please_input_new_password);
					mTitleLayoutView.setTitle(R.string.privacy_set_password);
					mNextTextView.setText(R.string.save);
					mLossPwdTextView.setVisibility(View.GONE);
					break;
				}
			} else {
				// With no network nothing is sent and the mode stays, so the user can retry.
				if (!HttpUtilities.isNetworkConnected(PasswordChange.this)) {
					RuyiToast.show(this, R.string.no_network);
					break;
				}
				mEventHandler.sendEmptyMessage(MSG_ACTIVE_START);
				AccountModel model = AccountController.getInstance(this)
						.getAccountInfo(this, false);
				// When a stored account exists, its hash and jid override the extras read in
				// onCreate.
				if (model != null) {
					extraPwd = model.password;
					extraUserJid = model.user_jid;
				}
				startThread(extraUserJid, extraPwd, newPwd);
				break;
			}
			
		case HINT_PWD:
			hintShow();
			break;

		// Opens ForgotPassword with CLEAR_TOP. With no break, the case runs into default, which
		// does nothing.
		case LOSS_PWD:
			Intent intent = new Intent(mContext, ForgotPassword.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		default:
			break;
		}
	}

	/**
	 * Alternates between masking and showing the typed text, and swaps the link label to match.
	 */
	private void hintShow() {
		if (HINT_SHOW) {
			PasswordTransformationMethod method = PasswordTransformationMethod
					.getInstance();
			mEditPwd.setTransformationMethod(method);
			hint_pwd.setText(R.string.accountLogin_pwd_show);
			HINT_SHOW = false;
		} else {
			HideReturnsTransformationMethod m = HideReturnsTransformationMethod
					.getInstance();
			mEditPwd.setTransformationMethod(m);
			hint_pwd.setText(R.string.hint_pwd);
			HINT_SHOW = true;
		}
	}

	/**
	 * Only a message code, not data, goes back to the main thread.
	 */
	private void startThread(final String userjid, final String oldPwd,
			final String newPwd) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AccountController mAccountCtrl = AccountController
						.getInstance(mContext);
				int Thrstate = mAccountCtrl.changePwd(mContext, userjid, oldPwd,
						newPwd);
				// -1 means the password was changed on the server
				if (Thrstate == -1) {
					// On success the new hash is written to the account table column and to the
					// model object returned here.
					AccountModel stored = mAccountCtrl.getAccountInfo(PasswordChange.this, false);
					if (stored != null) {
						AccountDB.updateDataByC(mContext, newPwd,
								AccountColumnDef.C_ACCOUNT_PWD);
						stored.password = newPwd;
					}
					mEventHandler.sendEmptyMessage(MSG_SUCCESS);
				} else if (Thrstate == -2) {
					mEventHandler.sendEmptyMessage(MSG_FAILURE);
				} else {
					mEventHandler.sendEmptyMessage(MSG_FAILURE);
				}
			}
		}).start();

	}
}
