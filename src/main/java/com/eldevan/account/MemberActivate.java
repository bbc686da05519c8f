/*
 * Lets the signed-in user activate a recharge card code and shows the result. A click on the
 * activate button starts a worker thread that sends the code, device IMEI, user jid and session to
 * the server. The thread stores the response in activate_result and posts a message to a handler
 * on the main looper. On success, the handler switches to the success panel and computes the new
 * recharge total and membership level. It then writes them to the account content provider and
 * refreshes the consume list on another thread. The worker thread writes accountModel and
 * activate_result, and the handler reads them afterwards on the main thread.
 */
package com.eldevan.account;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevan.common.account.AccountColumnDef;
import com.eldevan.common.account.AccountController;
import com.eldevan.common.account.AccountDB;
import com.eldevan.common.account.AccountHttp;
import com.eldevan.common.account.AccountModel;
import com.eldevan.common.network.HttpUtilities;
import com.eldevan.common.tool.DeviceInfoUtil;
import com.eldevan.common.ui.BaseActivity;
import com.eldevan.common.utils.ResponseJson;
import com.eldevan.common.widget.CommonWaittingView;
import com.eldevan.common.widget.RuyiToast;
import com.eldevan.common.widget.TopBarView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @所要实现的功能:充值卡激活界面
 */
public class MemberActivate extends BaseActivity implements View.OnClickListener {
	/**
	 * Built on the looper of the thread that runs onCreate, so results posted by worker threads
	 * update views on that thread.
	 */
	private MyEventHandler mEventHandler;
	
	/**
	 * Last server response; it is assigned before the worker thread posts its message, and
	 * ACTIVATE_SUCCESS reads its "dou" body field.
	 */
	private ResponseJson activate_result;
	
	private TopBarView mTitleLayoutView;
	
	private LinearLayout member_activate, member_activate_success;
	
	/**
	 * Re-read by the worker thread before each request; the handler uses its expendamount,
	 * dou_amount and user_jid to compute and store the new totals.
	 */
	private AccountModel accountModel;
	
	private AccountController mAccountCtrl;
	
	private TextView member_code_btn, phone_imei, phone_mac, 
					activate_success_text, current_member_level, current_total_recharge;
	private EditText member_code_edt;
	
	private Uri accountUri;
	
	private CommonWaittingView mLoadingLayout;
	
	/**
	 * Ids assigned at runtime with setId so onClick can switch on constants instead of layout ids.
	 */
	private static final int MEMBER_CODE_BTN = 0;
	private static final int MEMBER_CLOSE_BTN = 1;

	/**
	 * Message codes: 0, 1 and 2 match the server's head.result values; 4 only shows the loading
	 * overlay.
	 */
	public static final int ACTIVATE_FAIL = 0;
	public static final int ACTIVATE_SUCCESS = 1;
	public static final int ACTIVATE_REFUSE = 2;
	public static final int ACTIVATE_START = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ruyi_member_activate);
		mEventHandler = new MyEventHandler(Looper.myLooper());
		mAccountCtrl = AccountController.getInstance(this);
		accountModel = mAccountCtrl.getAccountInfo(this, false);
		initLayout();
		
		accountUri = AccountDB.getAccountUri(this);
	}
	
	private void initLayout() {
		mTitleLayoutView = (TopBarView) findViewById(R.id.member_code_title);
		mTitleLayoutView.setOptionLayoutVisible(false);
		mTitleLayoutView.setTitle(R.string.member_code);
		mTitleLayoutView.setTitleSize();
		mTitleLayoutView.setOnCancelListener(new TopBarView.OnCancelClickListener() {
			@Override
			public void onCancelClickListener() {
				finish();
			}
		});
		
		member_activate = (LinearLayout) findViewById(R.id.member_activate);
		member_code_btn = (TextView) findViewById(R.id.member_code_btn);
		// Replaces the layout id so onClick's switch sees MEMBER_CODE_BTN.
		member_code_btn.setId(MEMBER_CODE_BTN);
		member_code_btn.setOnClickListener(this);
		member_code_edt = (EditText) findViewById(R.id.member_code_edt);
		phone_imei = (TextView) findViewById(R.id.phone_imei);
		phone_mac = (TextView) findViewById(R.id.phone_mac);
		// Fills the format strings with the device's IMEI and MAC address for display.
		phone_imei.setText(getString(R.string.phone_imei, DeviceInfoUtil.getImei(this)));
		phone_mac.setText(getString(R.string.phone_mac, DeviceInfoUtil.getMacAddress(this)));
		
		member_activate_success = (LinearLayout) findViewById(R.id.member_activate_success);
		activate_success_text = (TextView) findViewById(R.id.activate_success_text);
		current_member_level = (TextView) findViewById(R.id.current_member_level);
		current_total_recharge = (TextView) findViewById(R.id.current_total_recharge);
		// The same field is pointed at the close button; the activate button keeps the id and
		// listener set above.
		member_code_btn = (TextView) findViewById(R.id.member_close_btn);
		member_code_btn.setId(MEMBER_CLOSE_BTN);
		member_code_btn.setOnClickListener(this);
		
		mLoadingLayout = (CommonWaittingView) findViewById(R.id.ruyimember_waitingView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case MEMBER_CODE_BTN:
			// Without a network only a toast is shown; no loading overlay and no thread.
			if (!HttpUtilities.isNetworkConnected(this)) {
				RuyiToast.show(this, this.getString(R.string.no_network));
			} else {
				// The code is only trimmed; an empty entry is still sent.
				final String acode = member_code_edt.getText().toString().trim();
				final String imei = DeviceInfoUtil.getImei(this);
				// Posted before the thread starts, so the overlay is queued ahead of any result
				// message.
				mEventHandler.sendEmptyMessage(ACTIVATE_START);
				new Thread() {
					@Override
						public void run() {
							accountModel = mAccountCtrl.getAccountInfo(MemberActivate.this, false);
							activate_result = AccountHttp.memberActivate(MemberActivate.this, accountModel.user_jid, imei, acode, accountModel.sessionId);
							if(activate_result != null) {
								// Result 0 posts fail, 1 success and 2 refuse; any other value
								// posts nothing, so the loading overlay stays visible.
								int state = activate_result.head.result; 
								if(state == 0) mEventHandler.sendEmptyMessage(ACTIVATE_FAIL);
								if(state == 1) mEventHandler.sendEmptyMessage(ACTIVATE_SUCCESS);	
								if(state == 2) mEventHandler.sendEmptyMessage(ACTIVATE_REFUSE);
							} else {
								// A null response, such as a failed request, is shown as a
								// failure.
								mEventHandler.sendEmptyMessage(ACTIVATE_FAIL);
							}
						}
				}.start();
			}
			break;
		case MEMBER_CLOSE_BTN:
			// Tells the calling screen the flow ended through the close button.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}			
	}
	
	private class MyEventHandler extends Handler {
		
		public MyEventHandler(Looper lopper) {
			super(lopper);
		}
		
		public void handleMessage(Message msg) {
			int dou, level, total_recharge;
			switch (msg.what) {
			case ACTIVATE_FAIL:
				mLoadingLayout.setVisibility(View.GONE);
				RuyiToast.show(MemberActivate.this, getString(R.string.activate_fail));
				break;
			case ACTIVATE_SUCCESS:
				mLoadingLayout.setVisibility(View.GONE);
				RuyiToast.show(MemberActivate.this, getString(R.string.activate_success));
				member_activate.setVisibility(View.GONE);
				member_activate_success.setVisibility(View.VISIBLE);
				try {
					// If "dou" is missing, JSONException skips everything below, but the success
					// panel is already showing.
					dou = ((JSONObject)activate_result.body).getInt("dou");
					// dou is divided by 100 with integer division: expendamount 200 and dou 5000
					// give 250, while dou 150 adds only 1.
					total_recharge = accountModel.expendamount + dou/100;
					level = accountModel.setLevel(total_recharge);
					activate_success_text.setText(getString(R.string.activate_success_text, dou, total_recharge));
					current_total_recharge.setText(getString(R.string.current_total_recharge, total_recharge));
					// setLevel maps the total to 1, 2 or 3; any other value leaves the level text
					// as laid out.
					if(level == 1) { //白金会员
						current_member_level.setText(R.string.platinum_member);
					} else if(level == 2) { // 黄金会员
						current_member_level.setText(R.string.gold_member);
					} else if(level == 3) { // 钻石会员
						current_member_level.setText(R.string.diamond_member);
					}
					
					// Stores the added dou, new level and new total on the row whose user jid
					// matches the account.
					ContentValues values = new ContentValues();
					values.put(AccountColumnDef.C_ACCOUNT_DOU_AMOUNT,  accountModel.dou_amount+dou);
					values.put(AccountColumnDef.C_ACCOUNT_MEMBERSHIPLEV, level);
					values.put(AccountColumnDef.C_ACCOUNT_EXPENDAMOUNT, total_recharge);
					getContentResolver().update(accountUri, values,
							AccountColumnDef.C_ACCOUNT_USERJID + " = "
									+ accountModel.user_jid, null);
					
					//update consume list
					new Thread() {
						public void run() {
							AccountController.getInstance(MemberActivate.this).getConsumeListFromServer(
									MemberActivate.this, accountModel.user_jid);
						}
					}.start();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ACTIVATE_REFUSE:
				mLoadingLayout.setVisibility(View.GONE);
				RuyiToast.show(MemberActivate.this, getString(R.string.activate_refuse));
				break;
			case ACTIVATE_START:
				mLoadingLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		
		}
	}
}
