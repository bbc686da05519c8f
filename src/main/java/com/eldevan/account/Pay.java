/*
 * Shows one recharge price and, on tap, builds a signed order string and runs the AliPay payment
 * on a worker thread. The result string comes back as a CODE_PAY_RESULT message to MyEventHandler,
 * which parses a status code out of it. When that code is 9000, another worker thread records the
 * recharge on the server, rewrites the local account row with the added dou, new total and level,
 * and opens PayResultActivity. Any other code shows the result memo in a toast. The price, upgrade
 * flag and user id arrive as intent extras read in onCreate, and moneyPrice feeds the display, the
 * order and the recharge step.
 */
package com.eldevan.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.eldevan.account.alipay.Result;
import com.eldevan.account.alipay.Rsa;
import com.eldevan.common.account.AccountColumnDef;
import com.eldevan.common.account.AccountController;
import com.eldevan.common.account.AccountDB;
import com.eldevan.common.account.AccountHttp;
import com.eldevan.common.account.AccountModel;
import com.eldevan.common.network.HttpUtilities;
import com.eldevan.common.tool.TimeUtil;
import com.eldevan.common.widget.HappyTopBarView;
import com.eldevan.common.widget.RuyiToast;
import com.eldevan.common.widget.TopBarView;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class Pay extends Activity{

	private static final String TAG = "AccountPay";
    /**
     * Value of msg.what that doPay's worker thread posts once the AliPay call returns.
     */
    private static final int CODE_PAY_RESULT		= 2;

	private RelativeLayout mPayLayout;
	private TextView mRuyiDouNum;
	private TextView mPrice;
	/**
	 * Price in whole currency units from EXTRA_PRICE; every dou amount in this class is this times
	 * 100, so 10 gives 1000.
	 */
	private int moneyPrice = 0;
	private TextView recharge_upgrade;
	private Resources mResources;
	private TopBarView mTitleLayoutView;
	private AccountModel mAccountModel;
	
	public static String ISMEMBER = "isMember";
	public static String EXTRA_PRICE = "Price";
	public static String EXTRA_PRODUCT_ID = "product_id";
	public static String EXTRA_USERJID = "user_jid";
	/**
	 * Static, so it holds the user id from the last Pay whose onCreate ran; memberRecharge matches
	 * the local row on it.
	 */
	public static String userJid = "";
	
	/**
	 * Set from the ISMEMBER extra; only when true does getView keep the upgrade label visible.
	 */
	private boolean isUpGradeRechrage;
	
	private MyEventHandler mEventHandler = null;
	
	/**
	 * Reads the activity through a WeakReference and ignores the message once that reference has
	 * been cleared.
	 */
	private class MyEventHandler extends Handler {
		WeakReference<Pay> mRef = null;
		public MyEventHandler(Pay outer) {
			mRef = new WeakReference<Pay>(outer);
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CODE_PAY_RESULT:
			{
				final Pay outer = mRef.get();
				if (outer != null) {
					String result = (String) msg.obj;

					Log.d(TAG , "Pay result:" + result);
					
					try {
						// The status is taken from the first ';'-separated segment, between its
						// braces: a segment "resultStatus={9000}" yields "9000". A null result or
						// a segment without '}' throws, and the catch below swallows it.
						String resultArray[] = result.split(";");
						if (resultArray == null || resultArray.length == 0) {
							return;
						}
						String resultStatus = resultArray[0];
						String resultCode = resultStatus.substring(resultStatus.indexOf("{") + 1, resultStatus.indexOf("}"));
						if (resultCode != null) {
							if (resultCode.equals("9000")) {
								// The server call, the database update and the screen change run
								// on a new thread; dou is the price times 100.
								new Thread(new Runnable() {
									@Override
									public void run() {
										int dou = outer.moneyPrice * 100;
										outer.memberRecharge(dou);
										Intent activityIntent = new Intent(outer,PayResultActivity.class);
										activityIntent.putExtra("money", dou);
										activityIntent.putExtra("time",TimeUtil.getCurrentFormatTime());
										activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										outer.startActivity(activityIntent);
									}
								}).start();
						    } else {
						    	// Both branches show the memo parsed from the full result string,
						    	// so every code other than 9000 ends in a toast.
						    	if (resultCode.equals("6001")) {
									Result resultobj = new Result((String) msg.obj);
									RuyiToast.show(outer, resultobj.getMemo());
						    	} else {
						    		Result resultobj = new Result((String) msg.obj);
									RuyiToast.show(outer, resultobj.getMemo());
						    	}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends the recharge to the server with the currency amount, refreshes the consume list and
	 * account info, then writes the new totals to the local row. For example, with expendamount 30
	 * and dou 1000, total_recharge is 30 + 10 = 40, the level comes from setLevel(40), and
	 * dou_amount grows by 1000.
	 */
	private void memberRecharge(int dou){
		
		AccountController accountController = AccountController.getInstance(this);
		AccountHttp.memberRecharge(this,mAccountModel.user_jid, moneyPrice, mAccountModel.sessionId);
		accountController.getConsumeListFromServer(this,mAccountModel.user_jid);
		//更新账户信息到本地数据库
		mAccountModel = accountController.getAccountInfo(Pay.this, true);
		int total_recharge = mAccountModel.expendamount+(dou/100);
		int level = mAccountModel.setLevel(total_recharge);
		
		ContentValues values = new ContentValues();
        values.put(AccountColumnDef.C_ACCOUNT_DOU_AMOUNT,mAccountModel.dou_amount + dou);
        values.put(AccountColumnDef.C_ACCOUNT_EXPENDAMOUNT, total_recharge);
        values.put(AccountColumnDef.C_ACCOUNT_MEMBERSHIPLEV, level);
        getContentResolver().update(AccountDB.getAccountUri(this),
                                           values,
                                           AccountColumnDef.C_ACCOUNT_USERJID + " = ?",
                                           new String[] { String.valueOf(userJid) });
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResources = getResources();
		setContentView(R.layout.pay);
		mAccountModel = AccountController.getInstance(this).getAccountInfo(this, true);
		mEventHandler = new MyEventHandler(this);
		
		Intent intent = getIntent();
		// Missing extras fall back to false, 0 and null.
		isUpGradeRechrage = getIntent().getBooleanExtra(ISMEMBER, false);
		moneyPrice = intent.getIntExtra(EXTRA_PRICE, 0);
	    userJid = intent.getStringExtra(EXTRA_USERJID);
		
		Log.d(TAG,"--onResume--"+"\n"+"--userJid="+userJid);
		
		// A specific package name selects the happy-style title bar; any other package gets the
		// standard one.
		if (getPackageName().equals("com.eldevan.lele")) {
			initHappyTitleLayout();
		} else {
			initTitleLayout();
		}
		
		getView();
	}
	
	private void getView() {
		mPayLayout = (RelativeLayout)findViewById(R.id.pay_layout);
		
		mRuyiDouNum = (TextView) findViewById(R.id.pay_ruyidou);
		mPrice = (TextView) findViewById(R.id.price);
		recharge_upgrade = (TextView) findViewById(R.id.recharge_upgrade);
		
		// Only the prices 160, 999 and 1999 set a label; any other price leaves the label's layout
		// text unchanged.
		if (isUpGradeRechrage) {
			switch (moneyPrice) {
			case 160:
				recharge_upgrade.setText(R.string.upgrade_platinum_member);
				break;
			case 999:
				recharge_upgrade.setText(R.string.upgrade_gold_member);
				break;
			case 1999:
				recharge_upgrade.setText(R.string.upgrade_diamond_member);
				break;
			default:
				break;
			}
		} else {
			recharge_upgrade.setVisibility(View.GONE);
		}
		// Each tap on the pay layout calls doPay, and each call starts its own payment thread.
		mPayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPay("如意豆充值", moneyPrice);
			}
		});
		
		mPrice.setText(mResources.getString(R.string.consume_unit,"" + moneyPrice));
		// The dou shown is the price times 100, so 20 shows 2000.
		mRuyiDouNum.setText(mResources.getString(R.string.play_exchange,moneyPrice * 100));
				
	}
	
	private void initHappyTitleLayout() {
		HappyTopBarView happyTop = (HappyTopBarView) findViewById(R.id.pay_happy_titleView);
		happyTop.setLeftText(R.string.play);
		happyTop.setVisibility(View.VISIBLE);
		happyTop.setRightAddRelaVisible(false);
		happyTop.setRightSearchRelaVisible(false);
	}
	
	private void initTitleLayout() {
		mTitleLayoutView = (TopBarView) findViewById(R.id.pay_titleView);
		mTitleLayoutView.setVisibility(View.VISIBLE);
		mTitleLayoutView.setOptionLayoutVisible(false);
		mTitleLayoutView.setTitle(R.string.play);
		mTitleLayoutView.setTitleSize();
		mTitleLayoutView.setOnCancelListener(new TopBarView.OnCancelClickListener() {
			@Override
			public void onCancelClickListener() {
				finish();
			}
		});
		mTitleLayoutView.updateBackgroundResource(R.drawable.cover_pressed);
	}
	
	/**
	 * Builds the order from AccountCommon, RSA-signs it, URL-encodes the signature and appends it
	 * together with the sign type. Without a network connection it only shows a toast.
	 */
	private void doPay(String subject, int moneyPrice) {
		if(HttpUtilities.isNetworkConnected(this)){
			// 符合支付宝参数规范的订单信息
			String orderInfo = AccountCommon.getPayInfo(subject, subject, String.valueOf(moneyPrice));
			String sign = Rsa.sign(orderInfo, "YOUR_RSA_PRIVATE_KEY");
			sign = URLEncoder.encode(sign);
			orderInfo += "&sign=\"" + sign + "\"&" + AccountCommon.getSignType();
			final String payInfo = orderInfo;
			Runnable payRunnable = new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					boolean bIsDes = false;
					// On older devices bIsDes stays false, so only isFinishing can stop the
					// payment.
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {//isDestroyed() 从4.2开始提供
						bIsDes = isDestroyed();
					} 
					if (isFinishing() || bIsDes) {
						return;
					}

					// 构造AliPay对象
					AliPay alipay = new AliPay(Pay.this, mEventHandler);
					// 调用支付接口
					String result = alipay.pay(payInfo);
					// Posting through mEventHandler moves the result onto the handler's thread for
					// parsing.
					Message msg = mEventHandler.obtainMessage(CODE_PAY_RESULT);
					msg.obj = result;
					mEventHandler.sendMessage(msg);
				}
			};
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} else {
			RuyiToast.show(this, getString(R.string.no_network));
		}	
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
