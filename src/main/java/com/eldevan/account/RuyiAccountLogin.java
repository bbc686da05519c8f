/*
 * Runs a two-step login screen that is driven by an on-screen digit keypad. On the first step the
 * keypad types an account id into a text field; after the next button switches steps, it fills a
 * four-digit code shown across four boxes. The SET_PW flag decides which step the keypad, the
 * delete key and the title bar back button act on, and the inputs list holds the code digits in
 * order. When four digits are entered and the network is up, a background thread joins them,
 * hashes them with MD5 and calls AccountController.loginServer. The result comes back to the UI
 * thread as START, SUCCESS or FAILURE messages on the handler, which toggles the waiting view and,
 * on success, starts a login service and the member center before finishing.
 */
package com.eldevan.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.account.tool.LocalSharedPreference;
import com.eldevan.common.account.AccountController;
import com.eldevan.common.account.AccountModel;
import com.eldevan.common.network.HttpUtilities;
import com.eldevan.common.tool.MyMD5;
import com.eldevan.common.ui.BaseActivity;
import com.eldevan.common.widget.CommonWaittingView;
import com.eldevan.common.widget.RuyiToast;
import com.eldevan.common.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

public class RuyiAccountLogin extends BaseActivity implements
		View.OnClickListener,View.OnLongClickListener {

	private TopBarView mTitleLayoutView;
	private RelativeLayout layout_account,layout_pwd,pwd_hint_layout;
	private EditText et_ruyi_id,ed1,ed2,ed3,ed4;
	private TextView loss_pwd,hint_pwd,mInfo;
	private ImageView nextLayout;
	/**
	 * Code digits as one-character strings, in entry order. inputpassword keeps the list at four
	 * or fewer entries, and deletepassword and onLongClick shrink it.
	 */
	private List<String> inputs = new ArrayList<String>();

	/**
	 * hintShow masks the four boxes when this is true and unmasks them when it is false, flipping
	 * it on every call.
	 */
	private boolean HINT_SHOW = true;
	/**
	 * False on the account step and true on the code step. The next button sets it and the title
	 * bar back button clears it.
	 */
	private boolean SET_PW = false;
	boolean SWITCH = true;

	String displayPwd = "";
	private static final String TAG = "AccountChpwd";
	private CommonWaittingView mLoadingLayout;
    /**登入成功*/
    static final int SUCCESS = 1;
    /**登入失败*/
    static final int FAILURE = 0;
    /**开始登入*/
    static final int START = 2;
    
    /**
     * These ids are assigned with setId in initview so that onClick can switch on them, so they
     * must stay distinct from the keypad ids 0 to 11.
     */
    private static final int HINT_PWD = 13;
    /** 忘记密码*/
	private static final int LOSS_PWD = 12;
	private static final int IMG_LAYOUT = 14;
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
    private ImageView mCoverBtndel;
    private ImageView mCoverBtnnull;
    /**0-数字*/
    private static final int COVER_BTN_0 = 0;
    /**1-数字*/
    private static final int COVER_BTN_1 = 1;
    /**2-数字*/
    private static final int COVER_BTN_2 = 2;
    /**3-数字*/
    private static final int COVER_BTN_3 = 3;
    /**4-数字*/
    private static final int COVER_BTN_4 = 4;
    /**5-数字*/
    private static final int COVER_BTN_5 = 5;
    /**6-数字*/
    private static final int COVER_BTN_6 = 6;
    /**7-数字*/
    private static final int COVER_BTN_7 = 7;
    /**8-数字*/
    private static final int COVER_BTN_8 = 8;
    /**9-数字*/
    private static final int COVER_BTN_9 = 9;
    /**del*/
    private static final int COVER_BTN_DEL = 10;
    /**null*/
    private static final int COVER_BTN_NULL = 11;
	Context mContext;
	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ruyi_account_login);
		mContext = this;
		initTitleLayout();
		initview();
	}

	/**
	 * 初始化标题栏
	 * 
	 */
	private void initTitleLayout() {
		mTitleLayoutView = (TopBarView) findViewById(R.id.ruyi_login_titleView);
		mTitleLayoutView.setOptionLayoutVisible(false);
		mTitleLayoutView.setTitle(R.string.login_title);
		mTitleLayoutView.setTitleSize();
		// On the code step, back returns to the account step instead of closing. The digits
		// already in inputs and in the boxes are kept.
		mTitleLayoutView.setOnCancelListener(new TopBarView.OnCancelClickListener() {

			@Override
			public void onCancelClickListener() {
				if(SET_PW){
					SET_PW = false;
					loss_pwd.setVisibility(View.INVISIBLE);
					hint_pwd.setVisibility(View.INVISIBLE);
	    			layout_pwd.setVisibility(View.GONE);
	    			layout_account.setVisibility(View.VISIBLE);
	    			mInfo.setText(R.string.next);
				}else{
					finish();
				}
			}
		});		
	}

	public void initview() {
		et_ruyi_id = (EditText)findViewById(R.id.et_ruyi_id);
		pwd_hint_layout = (RelativeLayout)findViewById(R.id.pwd_hint_layout);
		layout_pwd = (RelativeLayout)findViewById(R.id.layout_pwd);
		layout_account = (RelativeLayout)findViewById(R.id.layout_account);
		mLoadingLayout = (CommonWaittingView) findViewById(R.id.ruyiaccountlogin_waitingView);
		mLoadingLayout.setVisibility(View.GONE);
		ed1 = (EditText)findViewById(R.id.ed1);
		ed2 = (EditText)findViewById(R.id.ed2);
		ed3 = (EditText)findViewById(R.id.ed3);
		ed4 = (EditText)findViewById(R.id.ed4);
		loss_pwd = (TextView)findViewById(R.id.loss_pwd);
		// After setId, a lookup by the layout id no longer finds this view, so onClick has to
		// match the new number.
		loss_pwd.setId(LOSS_PWD);
		hint_pwd = (TextView)findViewById(R.id.hint_pwd);
		hint_pwd.setId(HINT_PWD);
		nextLayout = (ImageView)findViewById(R.id.img_Layout);
		nextLayout.setId(IMG_LAYOUT);		
		mInfo = (TextView)findViewById(R.id.bt_info);
		
		nextLayout.setOnClickListener(this);
		loss_pwd.setOnClickListener(this);
		hint_pwd.setOnClickListener(this);
		/**
		 * 控制键盘
		 */
		mCoverBtn0 = (ImageView)findViewById(R.id.cover_btn_0);
		// Each keypad key gets the digit it stands for as its id, with delete as 10 and the blank
		// key as 11. This lets onClick map an id straight to a digit.
		mCoverBtn0.setId(COVER_BTN_0);
		mCoverBtn1 = (ImageView)findViewById(R.id.cover_btn_1);
		mCoverBtn1.setId(COVER_BTN_1);
		mCoverBtn2 = (ImageView)findViewById(R.id.cover_btn_2);
		mCoverBtn2.setId(COVER_BTN_2);
		mCoverBtn3 = (ImageView)findViewById(R.id.cover_btn_3);
		mCoverBtn3.setId(COVER_BTN_3);
		mCoverBtn4 = (ImageView)findViewById(R.id.cover_btn_4);
		mCoverBtn4.setId(COVER_BTN_4);
		mCoverBtn5 = (ImageView)findViewById(R.id.cover_btn_5);
		mCoverBtn5.setId(COVER_BTN_5);
		mCoverBtn6 = (ImageView)findViewById(R.id.cover_btn_6);
		mCoverBtn6.setId(COVER_BTN_6);
		mCoverBtn7 = (ImageView)findViewById(R.id.cover_btn_7);
		mCoverBtn7.setId(COVER_BTN_7);
		mCoverBtn8 = (ImageView)findViewById(R.id.cover_btn_8);
		mCoverBtn8.setId(COVER_BTN_8);
		mCoverBtn9 = (ImageView)findViewById(R.id.cover_btn_9);
		mCoverBtn9.setId(COVER_BTN_9);
		mCoverBtndel = (ImageView)findViewById(R.id.cover_btn_del);
		mCoverBtndel.setId(COVER_BTN_DEL);
		mCoverBtnnull = (ImageView)findViewById(R.id.cover_btn_null);
		mCoverBtnnull.setId(COVER_BTN_NULL);
		// A long press on delete goes to onLongClick, which empties the code on either step.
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
		mCoverBtnnull.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(inputs != null){
			inputs.clear();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 处理图标按钮的UI事件
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
			// Delete trims the last character of the account field on the account step, and the
			// last code digit on the code step.
			if(!SET_PW)
				deletAccount();
			else
				deletepassword();
			break;
		case LOSS_PWD:
			Intent intent = new Intent(mContext, ForgotPassword.class);
			// With CLEAR_TOP, if the forgot-password screen is already in the task, the activities
			// above it are closed rather than a second copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case HINT_PWD:
			hintShow();
			break;
		case IMG_LAYOUT:
			// An empty account blocks both moving to the code step and submitting.
			if(et_ruyi_id.getText().toString().length() <= 0){
				RuyiToast.show(this, "\u5e10\u6237\u4e0d\u80fd\u4e3a\u7a7a");
				return;
			}
			if(!SET_PW){
	    		SET_PW = true;
    			loss_pwd.setVisibility(View.VISIBLE);
    			hint_pwd.setVisibility(View.VISIBLE);
    			layout_pwd.setVisibility(View.VISIBLE);
    			layout_account.setVisibility(View.GONE);
    			mInfo.setText(R.string.save);
			}else{
				// Only a full four-digit code is submitted. An empty code shows a toast, and one
				// to three digits do nothing.
				int size = inputs.size();
				if(size == 4){
					if(HttpUtilities.isNetworkConnected(this)){
						startThread(size);
					}
					else
						RuyiToast.show(this, R.string.no_network);
				}
				else if(size == 0){
					RuyiToast.show(this, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 密码显示隐藏逻辑
	 */
	private void hintShow(){
		//是否显示密码
		if(HINT_SHOW){
	        // The password method masks each box's digit, and the label switches to the
	        // show-password text.
	        PasswordTransformationMethod passwordMethod = PasswordTransformationMethod.getInstance();
	        ed1.setTransformationMethod(passwordMethod); 
	        ed2.setTransformationMethod(passwordMethod); 
	        ed3.setTransformationMethod(passwordMethod); 
	        ed4.setTransformationMethod(passwordMethod); 
	        hint_pwd.setText(R.string.accountLogin_pwd_show);
	        HINT_SHOW = false;
		}else{
	    	HideReturnsTransformationMethod hideMethod = HideReturnsTransformationMethod.getInstance();
	    	  ed1.setTransformationMethod(hideMethod); 
		      ed2.setTransformationMethod(hideMethod);
		      ed3.setTransformationMethod(hideMethod);
		      ed4.setTransformationMethod(hideMethod);
		      hint_pwd.setText(R.string.hint_pwd);
		      HINT_SHOW = true;
		}
	}

	/**
	 * 删除已输入账号
	 */
	private void deletAccount(){
		String ed = et_ruyi_id.getText().toString();
		String e = "";
		// On an empty field nothing is removed; otherwise one trailing character is cut, for
		// example "1234" becomes "123".
		if(ed.length()>0){
			e = ed.substring(0, ed.length()-1);
			et_ruyi_id.setText(e);
		}
	}
	/**
	 * 删除已输入密码
	 */
	private void deletepassword(){
		// Removes the last digit, then redraws the boxes from the new count. For example, with
		// ["5","7"] the list becomes ["5"], so currentid is 1, ed1 shows 5, and ed2 to ed4 are
		// cleared. Because a removal leaves at most three digits, the boxes never need a case for
		// four.
		int inputPw = inputs.size();
		if(inputPw > 0){
			inputs.remove(inputPw-1);
		}
		int currentid=inputs.size();
		switch (currentid) {
		case 0:
			
			ed1.setText("");
			ed2.setText("");
			ed3.setText("");
			ed4.setText("");
			break;
		case 1:
			ed1.setText(inputs.get(currentid-1).toString());
			ed2.setText("");
		    ed3.setText("");
			ed4.setText("");
			break;
		case 2:
			ed2.setText(inputs.get(currentid-1).toString());
			ed3.setText("");
			ed4.setText("");
			break;
		case 3:
			ed3.setText(inputs.get(currentid-1).toString());
			ed4.setText("");
			break;
		default:
			break;
		}
	}
	/**
	 * 将用户输入密码显示
	 * @param number
	 */
	private void inputpassword(int number){
		if(!SET_PW){
			// On the account step each key appends its digit to the id field, with no length
			// limit.
			et_ruyi_id.append(number+"");
		}else{
			if(inputs != null){
	    		// A fifth key press is ignored, so the list never grows past four.
	    		if(inputs.size() >= 4){
					return;
				}
	    		inputs.add(number+"");
			}
			// Only the box at the new count is written, because the earlier boxes already hold
			// their digits. For example, after a third key 8, potion is 3 and ed3 shows 8.
			int potion=inputs.size();
			switch (potion) {
			case 0:
				ed1.setText("");
				ed2.setText("");
				ed3.setText("");
				ed4.setText("");
				break;
			case 1:
				ed1.setText(inputs.get(potion-1).toString());
				break;
			case 2:
				ed2.setText(inputs.get(potion-1).toString());
				break;
			case 3:
				ed3.setText(inputs.get(potion-1).toString());
				break;
			case 4:
				ed4.setText(inputs.get(potion-1).toString());
				break;
			default:
				break;
			}
		}
	}
	private void startThread(final int size) {
		// the worker reads its own copy of the keys, so later taps on the keypad do not touch it
		final List<String> keys = new ArrayList<String>(inputs);
		new Thread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				// START is posted first so the waiting view is visible while the login call blocks
				// this thread.
				handler.sendEmptyMessage(START);
				Log.d(TAG,"pwd");
				StringBuffer sb = new StringBuffer();
				// size is 4 when onClick calls this, so the keys 1, 2, 3 and 4 build "1234". Only
				// the MD5 of that string is passed to loginServer.
				for(int i = 0;i < size;i++){
					sb.append(keys.get(i));
				}
				String pwd = sb.toString();
				LocalSharedPreference lsp = new LocalSharedPreference(RuyiAccountLogin.this);
				// The client id stored in LocalSharedPreference is sent along with the account and
				// the hashed code.
				String clientId = lsp.getGetuiClientId();

				String user_jid = et_ruyi_id.getText().toString();
				int Thrstate=AccountController.getInstance(RuyiAccountLogin.this).loginServer(mContext, user_jid, MyMD5.getMD5(pwd),clientId);
				// loginServer 返回 -1 表示登入成功
				if(Thrstate == -1){
					handler.sendEmptyMessage(SUCCESS);
				}else if(Thrstate == -2){
					handler.sendEmptyMessage(FAILURE);
				}
				else{
					handler.sendEmptyMessage(FAILURE);
				}
			}
		}).start();
	}
	
	
	/**
	 * The handler is created while the activity is built on the main thread, so handleMessage runs
	 * there and can touch views that the worker thread posts about.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
			{
				// To get accountmodel
				
				AccountModel model=AccountController.getInstance(RuyiAccountLogin.this).getAccountInfo(RuyiAccountLogin.this, false);
				// The service intent is sent only when account info is available. It carries the
				// account's user_jid and empty password extras.
				if (model != null) {
					Intent intent_login = new Intent();
					intent_login
							.setClassName(getPackageName(), "com.eldevan.lele.qinjia.GotyeService");
					intent_login.setAction("com.gotye.action_login");
					intent_login.putExtra("extra_username",
							model.user_jid);
					intent_login.putExtra("extra_userpsd", "");
					intent_login.putExtra("extra_need_pwd", "");
					startService(intent_login);
				}
				
				mLoadingLayout.setVisibility(View.GONE);
				// The member center opens before this screen finishes with RESULT_OK, so the
				// caller learns that login succeeded.
				WelcomeMember.startMemberCenter(RuyiAccountLogin.this, false);
				RuyiToast.show(RuyiAccountLogin.this,
						getString(R.string.login_success));
				setResult(RESULT_OK);
				finish();
			}
				break;
			case FAILURE:
			{
				mLoadingLayout.setVisibility(View.GONE);
				RuyiToast.show(mContext, getString(R.string.login_fail));
			}
				break;
			case START:
				mLoadingLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	@Override
	public boolean onLongClick(View v) {
		// Clears the stored digits and all four boxes. Returning false leaves the long press
		// unconsumed, so Android also delivers the delete click when the finger lifts.
		if(inputs != null)
		inputs.clear();
		ed1.setText("");
		ed2.setText("");
		ed3.setText("");
		ed4.setText("");
		return false;
	}
}
