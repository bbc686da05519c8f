/*
 * Lets the user edit either the nickname or the signature, chosen by the int extra EXTRA_PURPOSE,
 * which defaults to NICKNAME. The field is pre-filled from the cached account model and its text
 * is sized by the young or parent display mode. The save button returns the trimmed text under
 * EXTRA_EDIT_CONTENT with RESULT_OK, whichever field was edited.
 */
package com.eldevan.account;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldevan.common.StorageUtils;
import com.eldevan.common.account.AccountController;
import com.eldevan.common.account.AccountModel;
import com.eldevan.common.ui.BaseActivity;
import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;
import com.eldevan.common.widget.HappyTopBarView;
import com.eldevan.common.widget.RuyiToast;

/**
 * 用来修改用户的信息，如昵称，真实姓名。
 * 
 */
public class EditMember extends BaseActivity{
	private final String TAG = "accountmember";
	public static final String EXTRA_EDIT_CONTENT = "realname";
	public static final String EXTRA_PURPOSE = "purpose";
	public static final int NICKNAME = 1;
	public static final int SIGNATURE = 2;
	private HappyTopBarView mTitleLayoutView;
	/**
	 * This default holds until onCreate reads the intent; initTitleLayout runs after that read, so
	 * the title follows the extra.
	 */
	int mPurpose = NICKNAME;
	private HeightManager.LELE_MODE mLeleMode;
	private EditText mEditText;
	private TextView mEditInfo;
	private int mFontSize;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.editmember);
		mPurpose = getIntent().getIntExtra(EXTRA_PURPOSE, NICKNAME);
		if(StorageUtils.getDefaultMode(this) == StorageUtils.MODE_YOUNG){
            mLeleMode = HeightManager.LELE_MODE.Children;
        }else{
            mLeleMode = HeightManager.LELE_MODE.Parent;
        }
		// The size is in pixels and is applied with COMPLEX_UNIT_PX, so density does not scale it
		// again.
		mFontSize = FontManagerImpl.getInstance(this).getLeleTitleSize(mLeleMode);
		
		initTitleLayout();
		AccountController mAccountCtrl = AccountController.getInstance(this);
		AccountModel mAccountModel = mAccountCtrl.getAccountInfo(this, false);
		mEditText = (EditText) this.findViewById(R.id.edit_name);
		mEditInfo = (TextView) this.findViewById(R.id.edit_info);
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,mFontSize);
		mEditInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,mFontSize);
		// Pre-fill treats any purpose other than SIGNATURE as the nickname, while the title treats
		// any purpose other than NICKNAME as the signature. Setting the selection to the text
		// length puts the cursor after the existing text.
		if (mPurpose == SIGNATURE) {
			mEditInfo.setVisibility(View.GONE);
			if (mAccountModel.signature != null) {
				mEditText.setText(mAccountModel.signature);
				mEditText.setSelection(mAccountModel.signature.length());
			}
		} else {
			if (mAccountModel.nickname != null) {
				mEditText.setText(mAccountModel.nickname);
				mEditText.setSelection(mAccountModel.nickname.length());
			}
		}
	}

	private void initTitleLayout() {
		mTitleLayoutView = (HappyTopBarView) findViewById(R.id.edit_number_titleView);
		if(mPurpose == NICKNAME){
			mTitleLayoutView.setLeftText(R.string.edit_user_info);
		} else{
			mTitleLayoutView.setLeftText(R.string.signature);
		}
		mTitleLayoutView.setRightConfirmBtnVisible(true);
		mTitleLayoutView.setRightConfirmText(R.string.editmember_save);
		mTitleLayoutView.setOnRightConfirmBtnClickListener(new HappyTopBarView.OnRightConfirmBtnClickListener(){
			@Override
			public void onRightConfirmBtnClickListener() {
				String textContent = mEditText.getText().toString().trim();
				
				// if the name is empty,need the user input the name
				if((textContent == null || textContent.length() == 0) && mPurpose == NICKNAME){
					RuyiToast.show(EditMember.this, R.string.editmember_save_fail);
				} else{
					setResult(RESULT_OK, new Intent().putExtra(EXTRA_EDIT_CONTENT, textContent));
					finish();
				}
			}
		});
	}
}
