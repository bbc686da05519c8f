/*
 * Shows and edits the signed-in user's profile screen: avatar, nickname, gender, birthday,
 * signature, member level, coin balance, phone binding and password state, plus logout. Views are
 * looked up and sized once in getView, and each row opens a child activity or a dialog. Edits are
 * sent to AccountController on a worker thread by saveAccountInfo, whose outcome comes back
 * through MyHandler on the main thread as MSG_UPDATE_INFO. Phone binding sends an SMS and then
 * waits for a broadcast from MyBroadcastReceiver or for a 60-second CallTimeCount timeout. Both of
 * them report through the same handler.
 */
package com.eldevan.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.account.mms.MessageSender;
import com.eldevan.account.mms.MmsUtils;
import com.eldevan.account.tool.LocalSharedPreference;
import com.eldevan.common.StorageUtils;
import com.eldevan.common.account.AccountColumnDef;
import com.eldevan.common.account.AccountController;
import com.eldevan.common.account.AccountModel;
import com.eldevan.common.network.HttpUtilities;
import com.eldevan.common.tool.TimeUtil;
import com.eldevan.common.ui.BaseActivity;
import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;
import com.eldevan.common.widget.HappyTopBarView;
import com.eldevan.common.widget.LeleDialog;
import com.eldevan.common.widget.RuyiToast;
import com.eldevan.common.widget.datetimepicker.DateCommonDialog;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

public class MemberCenter extends BaseActivity {
    private static final String TAG = "AccMCenter";

    /**
     * Suffixes added to the stored birthday string: "Y" marks a solar date and "N" marks a lunar
     * one, as chosen in the birthday dialog.
     */
    public static final String THE_END_OF_Y = "Y";
    public static final String THE_END_OF_N = "N";

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult; a code not
     * handled there is passed to the superclass.
     */
    private static final int REQUEST_CODE_RUYI_DOU = 1;
    private static final int REQUEST_CODE_EDIT_NICKNAME = 2;
    private static final int REQUEST_CODE_CHOOSE_ICON = 3;
    private static final int REQUEST_CODE_MEMBER_DETAIL = 4;
    private static final int REQUEST_CODE_EDIT_SIGNATURE = 5;

    /**
     * Current account snapshot. It is reloaded in onResume and onActivityResult, and its fields
     * are overwritten in place after successful saves and phone bind or unbind.
     */
    private AccountModel accountModel = null;
    private AccountController mAccountCtrl;
    /**
     * Timeout for the SMS phone-binding round trip; any bind result message cancels it, so only a
     * missing reply lets it fire.
     */
    private CallTimeCount mCallTimer = null;

    // UI
    private ImageView mAvatar;
    private TextView mNickname;
    protected HappyTopBarView mTitleLayoutView;
    private TextView mValue;
    private TextView mMemberLevel;
    private TextView mMobile;
    private TextView mRuyiJid;
    private TextView mPassword;
    private TextView mSignature;
    private TextView mGender;
    private TextView mBirthday;

    protected RelativeLayout mMobileLayout;
    protected RelativeLayout mPasswordLayout;
    protected RelativeLayout mQuitLayout;
    protected RelativeLayout mBirthdayLayout;
    protected RelativeLayout mNicknameLayout;
    protected RelativeLayout mAvatarLayout;
    protected RelativeLayout mSignatureLayout;
    protected RelativeLayout mGenderLayout;
    protected RelativeLayout mRuyiDouLayout;
    protected RelativeLayout mRuyiMemberLayout;
    protected RelativeLayout mRuyiJidLayout;
    protected RelativeLayout mFamilyLayout;

    private TextView mOutInfo;
    private TextView mFamilyTitle;
    private TextView mTitle;
    private TextView mAvatarLabel;
    private TextView mNicknameLabel;
    private TextView mGenderLabel;
    private TextView mRuyiMemberLabel;
    private TextView mBirthdayLabel;
    private TextView mMobileLabel;
    private TextView mRuyiJidLabel;
    private TextView mSignatureLabel;
    private TextView mPasswordLabel;

    // dialog
    private LeleDialog mWarningDialog;
    private LoginDialog mWaitingDialog;
    private LeleDialog mGenderDialog;
    private LeleDialog mQuitDialog;

    // message
    private static final int NET_EXCEPETION = 7;
    /**
     * Message codes handled by MyHandler. NET_EXCEPETION is sent when CallTimeCount runs out, and
     * MSG_UPDATE_INFO carries the save status in arg1.
     */
    private static final int MSG_BIND_START = 0;
    private static final int MSG_BIND_SUCCESS = 1;
    private static final int UNBIND_SUCCESS = 4;
    private static final int UNBIND_FAIL = 5;
    private static final int MSG_BIND_FAIL = 6;
    private static final int MSG_BIND_REFUSE = 8;
    private static final int MSG_UPDATE_INFO = 9;

    /**
     * Created in onCreate after getView, so any click that posts to it comes after it exists; it
     * holds the activity only weakly.
     */
    private Handler mHandler = null;

    // bool
    private boolean mIsLele = false;
    /**
     * Set from the launching intent; when true, leaving the screen by either back path also starts
     * the young-mode main activity.
     */
    private boolean isEnterFromModelSelect = false;
    /**
     * Birthday in epoch milliseconds, or -1 while none is known; it seeds the date dialog and is
     * replaced on each accepted pick.
     */
    private long millis = -1;
    private int mFontSize;
    private int mHeight;
    protected TextView mAccountLabel;
    protected TextView mSafeLabel;
    private int mIconHeight;
    /**
     * Coin balance captured at creation. The member-detail row sends the difference from the
     * current balance, so a balance of 120 at open and 150 now sends 30.
     */
    private int dou;

    private DateCommonDialog mDateDialog;

    FontManagerImpl mFontMgr;
    /**
     * Children when the stored default mode is young, otherwise Parent; it selects the row heights
     * and font sizes used throughout getView.
     */
    private HeightManager.LELE_MODE mLeleMode;

    /**
     * Bails out with a toast when there is no account; otherwise it sizes the layout for the
     * current mode, builds the views and then creates the handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ruyi_member_center);
        isEnterFromModelSelect = getIntent().getBooleanExtra("isEnterFromModelSelect", false);
        // Passing true here and false in onResume asks the controller for different loading
        // behaviour; the null check below relies on this call returning null when nobody is signed
        // in.
        mAccountCtrl = AccountController.getInstance(this);
        accountModel = mAccountCtrl.getAccountInfo(this, true);
        if (accountModel == null) {
            RuyiToast.show(this, R.string.login_first);
            finish();
        } else {
            initTitleLayout();
            // Under the lele package the mobile, password, logout and member rows are hidden and
            // the coin row stays hidden; getView reads this flag, so it must be set before that
            // call.
            mIsLele = getPackageName().equals("com.eldevan.lele");
            int currentMode = StorageUtils.getDefaultMode(this);
            if (currentMode == StorageUtils.MODE_YOUNG) {
                mLeleMode = HeightManager.LELE_MODE.Children;
            } else {
                mLeleMode = HeightManager.LELE_MODE.Parent;
            }
            // Row height, font size and icon height all come from the mode chosen above. They must
            // be computed before getView, which uses mHeight and mFontSize directly.
            mHeight = (int) HeightManager.getInstance(this).getLeleMsgListHeight(mLeleMode);
            mFontSize = FontManagerImpl.getInstance(this).getLeleListTitleSize(mLeleMode);
            mIconHeight = HeightManager.getInstance(this).getLeleIconHeight(mLeleMode);
            dou = accountModel.dou_amount;
            getView();
            updateAvatar(accountModel.icon);
            mHandler = new MyHandler(this);
            // try warning
            LocalSharedPreference lsp = new LocalSharedPreference(this);
            // The security reminder appears at most once per install. The flag is saved as soon as
            // the dialog is shown, whether or not the user acts on it, and only when a password or
            // mobile is missing.
            if (!lsp.getIsUserLearnedSecureWarning()) {
                if (!accountModel.hasPassword() || !accountModel.hasMobile()) {
                    warningDialog();
                    lsp.setIsUserLearnedSecureWarning(true);
                }
            }
            Log.d(TAG, "MemberCenter oncreate");
        }
    }

    /**
     * Binds every view, applies the mode-based sizes, fills each row from accountModel and wires
     * the click handlers. It runs once from onCreate, so the listeners capture this activity's
     * fields for its whole life.
     */
    private void getView() {
        mAvatarLayout = (RelativeLayout) findViewById(R.id.avatar_layout);
        mAvatarLabel = (TextView) findViewById(R.id.avatar_label);
        mAvatar = (ImageView) findViewById(R.id.avatar);
        mNicknameLayout = (RelativeLayout) findViewById(R.id.nickname_layout);
        mNicknameLabel = (TextView) findViewById(R.id.nickname_label);
        mNickname = (TextView) findViewById(R.id.nickname);
        mBirthdayLayout = (RelativeLayout) findViewById(R.id.birthday_layout);
        mBirthdayLabel = (TextView) findViewById(R.id.birthday_label);
        mBirthday = (TextView) findViewById(R.id.birthday);
        mGenderLayout = (RelativeLayout) findViewById(R.id.gender_layout);
        mGenderLabel = (TextView) findViewById(R.id.gender_label);
        mGender = (TextView) findViewById(R.id.gender);
        mRuyiMemberLayout = (RelativeLayout) findViewById(R.id.ruyi_member);
        mRuyiMemberLabel = (TextView) findViewById(R.id.ruyi_member_label);
        mMemberLevel = (TextView) findViewById(R.id.member_level);
        mSignatureLayout = (RelativeLayout) findViewById(R.id.signature_layout);
        mSignatureLabel = (TextView) findViewById(R.id.signature_label);
        mSignature = (TextView) findViewById(R.id.signature);
        mRuyiDouLayout = (RelativeLayout) findViewById(R.id.ruyidoulayout);
        mTitle = (TextView) findViewById(R.id.title);
        mValue = (TextView) findViewById(R.id.value);
        mFamilyLayout = (RelativeLayout) findViewById(R.id.familylayout);
        mFamilyTitle = (TextView) findViewById(R.id.family_title);
        mMobileLayout = (RelativeLayout) findViewById(R.id.mobile_layout);
        mMobileLabel = (TextView) findViewById(R.id.mobile_label);
        mMobile = (TextView) findViewById(R.id.mobile);
        mRuyiJidLayout = (RelativeLayout) findViewById(R.id.ruyi_jid_layout);
        mRuyiJidLabel = (TextView) findViewById(R.id.ruyi_jid_label);
        mRuyiJid = (TextView) findViewById(R.id.ruyi_jid);
        mPasswordLayout = (RelativeLayout) findViewById(R.id.password_layout);
        mPasswordLabel = (TextView) findViewById(R.id.password_label);
        mPassword = (TextView) findViewById(R.id.password);
        mQuitLayout = (RelativeLayout) findViewById(R.id.quit_layout);
        mOutInfo = (TextView) findViewById(R.id.outInfo);
        mSafeLabel = (TextView) findViewById(R.id.safe_label);
        mAccountLabel = (TextView) findViewById(R.id.account_label);
        // These rows are hidden rather than removed, so the height and font assignments below
        // still work on them.
        if (mIsLele) {
            mMobileLayout.setVisibility(View.GONE);
            mPasswordLayout.setVisibility(View.GONE);
            mQuitLayout.setVisibility(View.GONE);
            mRuyiMemberLayout.setVisibility(View.GONE);
        }
        // The avatar row is 1.5 row heights and the avatar image is a 1.2-height square; with
        // mHeight 80 the row is 120 px and the image 96 by 96.
        mAvatarLayout.getLayoutParams().height = (int) (mHeight * 1.5);
        mNicknameLayout.getLayoutParams().height = mHeight;
        mGenderLayout.getLayoutParams().height = mHeight;
        mRuyiMemberLayout.getLayoutParams().height = mHeight;
        mSignatureLayout.getLayoutParams().height = mHeight;
        mRuyiDouLayout.getLayoutParams().height = mHeight;
        mBirthdayLayout.getLayoutParams().height = mHeight;
        mFamilyLayout.getLayoutParams().height = mHeight;
        mMobileLayout.getLayoutParams().height = mHeight;
        mRuyiJidLayout.getLayoutParams().height = mHeight;
        mPasswordLayout.getLayoutParams().height = mHeight;
        mQuitLayout.getLayoutParams().height = mHeight;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAvatar.getLayoutParams();
        params.height = (int) (mHeight * 1.2);
        params.width = (int) (mHeight * 1.2);

        // Section headers use 80 percent of the list title size, so a 40 px title gives 32 px
        // headers. All sizes are in raw pixels because the managers return pixel values.
        mAccountLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (mFontSize * 0.8));
        mSafeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (mFontSize * 0.8));
        mAvatarLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        mNicknameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        mBirthdayLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        mGenderLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        mRuyiMemberLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        mMobileLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        mRuyiJidLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        mSignatureLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        mPasswordLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        mOutInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        mFamilyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        mNickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        mBirthday.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        mGender.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        mMemberLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        mSignature.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        mValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        mMobile.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        mRuyiJid.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        mPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);

        // 生日需要做特别的处理。
        String birthday = accountModel.birthday;
        if (birthday != null && birthday.length() > 0) {
            // The last argument selects what getBirthdayCal returns: 0 gives the display string
            // and 1 gives the time in milliseconds, as the casts show.
            String birthdayStr = (String) TimeUtil.getBirthdayCal(this, birthday, 0);
            mBirthday.setText(birthdayStr);
            millis = (Long) TimeUtil.getBirthdayCal(this, birthday, 1);
        } else {
            mBirthday.setText(R.string.not_set);
        }

        mBirthdayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A new date dialog is built on every tap, starting at the stored millis; -1 is
                // passed when no birthday has been set.
                mDateDialog = new DateCommonDialog(MemberCenter.this, millis, true);
                mDateDialog.setOnConfirmListener(new DateCommonDialog.OnConfirmListener() {
                    @Override
                    public void confirmListener(long milli) {
                        // Future dates are rejected with a toast, and the dialog is left open so
                        // another date can be picked.
                        if (milli > System.currentTimeMillis()) {
                            RuyiToast.show(MemberCenter.this, R.string.please_choice_today_before);
                        } else {
                            millis = milli;
                            int[] choiceDate = mDateDialog.getChoiceDate();
                            boolean isLunar = mDateDialog.getIsLunar();
                            mDateDialog.hiddenDialog();
                            // The stored string is built from the epoch value, while the label
                            // text uses the dialog's own chosen year, month and day fields.
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(millis);
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH);
                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            // Month and day are zero-padded to two digits; year 1990,
                            // Calendar.MONTH 5 and day 3 give "19900503", and then "Y" or "N" is
                            // appended.
                            String date = year + (month > 9 ? String.valueOf(month) : "0" + month)
                                    + (day > 9 ? String.valueOf(day) : "0" + day);
                            if (isLunar) {
                                // The lunar name arrays are indexed with choiceDate minus one, so
                                // the dialog's month and day are 1-based, for example month 1 maps
                                // to the first entry.
                                String[] monthsArray = MemberCenter.this.getResources().getStringArray(
                                        R.array.LunarMonths);
                                String[] daysArray = MemberCenter.this.getResources().getStringArray(
                                        R.array.LunarDays);
                                mBirthday.setText(getString(R.string.lunar_user_birthday, choiceDate[0],
                                        monthsArray[choiceDate[1] - 1], daysArray[choiceDate[2] - 1]));
                                date += THE_END_OF_N;
                            } else {
                                mBirthday.setText(getString(R.string.solar_user_birthday, choiceDate[0],
                                        choiceDate[1], choiceDate[2]));
                                date += THE_END_OF_Y;
                            }
                            // Only the birthday is sent; -1 and null tell saveAccountInfo to leave
                            // icon, gender, nickname and signature unchanged.
                            saveAccountInfo(-1, -1, null, null, date);
                        }
                    }
                });
            }
        });
        // The chosen icon index comes back in onActivityResult under REQUEST_CODE_CHOOSE_ICON.
        mAvatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MemberCenter.this, ContactChooseIcon.class);
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_ICON);
            }
        });
        // Nickname and signature share the EditMember screen, and the purpose extra tells it which
        // field to edit; both return their text in the "realname" extra.
        mNicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MemberCenter.this, EditMember.class);
                intent.putExtra(EditMember.EXTRA_PURPOSE, EditMember.NICKNAME);
                startActivityForResult(intent, REQUEST_CODE_EDIT_NICKNAME);
            }
        });
        setNickNameAndGender();
        mGenderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGenderDialog();
            }
        });

        // The coin row and its divider are shown only outside the lele package.
        if (!mIsLele) {
            mRuyiDouLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.ruyidou_dividor).setVisibility(View.VISIBLE);
        }
        mRuyiDouLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MemberCenter.this, RuyidouActivity.class);
                startActivityForResult(intent, REQUEST_CODE_RUYI_DOU);
            }
        });
        mValue.setText(String.valueOf(accountModel.dou_amount));
        mRuyiMemberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MemberCenter.this, MemberDetails.class);
                // Sends the coin change since this screen opened, not the total balance.
                intent.putExtra("dou", accountModel.dou_amount - dou);
                startActivityForResult(intent, REQUEST_CODE_MEMBER_DETAIL);

            }
        });
        // Member level 0 to 3 maps to a label, and any other value keeps the layout's default
        // text.
        update_state();
        if (accountModel.signature != null) {
            mSignature.setText(accountModel.signature);
        }
        mSignatureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MemberCenter.this, EditMember.class);
                intent.putExtra(EditMember.EXTRA_PURPOSE, EditMember.SIGNATURE);
                startActivityForResult(intent, REQUEST_CODE_EDIT_SIGNATURE);
            }
        });
        // The same listener handles binding and unbinding; doBindOrUnBindPhone chooses between
        // them by whether a mobile is stored.
        mMobileLayout.setOnClickListener(mBindPhoneClickListener);
        updateMobile();
        mRuyiJid.setText(accountModel.user_jid);
        mPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MemberCenter.this, PasswordChange.class);
                startActivity(intent);
            }
        });
        mQuitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitAccountDialog();
            }
        });

    }

    /**
     * Builds the gender picker once and reuses it, so the preselected item always reflects the
     * gender at first opening. List position 0 means man (gender 1) and position 1 means woman
     * (gender 0).
     */
    private void selectGenderDialog() {
        if (mGenderDialog != null) {
            mGenderDialog.dialogShow();
        } else {
            mGenderDialog = new LeleDialog(this);
            mGenderDialog.setDialogHeadTitle(R.string.family_info_grouping);
            // The preselected index is the inverse of the gender code: a stored gender of 0
            // (woman) selects position 1.
            mGenderDialog.setDialogBodyList(R.array.person, accountModel.gender == 0 ? 1 : 0);
            mGenderDialog.setOnDialogBodyListItemClickListener(new LeleDialog.OnDialogBodyListItemClickListener() {
                @Override
                public void dialogBodyListItemClickListener(int position) {
                    // Without a network the pick is ignored silently, but the dialog still closes
                    // below.
                    if (HttpUtilities.isNetworkConnected(getApplicationContext())) {
                        // Because position and gender codes are inverted, equality means the user
                        // picked the other gender. Stored 0 with position 0 saves 1 (man), and
                        // picking the current gender saves nothing.
                        if (accountModel.gender == position) {
                            int gender;
                            if (position == 0) {
                                gender = 1;
                                mGender.setText(R.string.man);
                            } else {
                                gender = 0;
                                mGender.setText(R.string.woman);
                            }
                            // The empty nickname is sent to the server but not copied into the
                            // local model, because saveAccountInfo only keeps non-empty strings.
                            saveAccountInfo(-1, gender, "", null, null);
                        }
                    }
                    // The dialog hides 300 ms after the tap, whatever choice was made.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mGenderDialog.dialogHide();
                        }
                    }, 300);
                }
            });
        }
    }

    private void update_state() {
        switch (accountModel.memberShipLev) {
        case 0:
            mMemberLevel.setText(R.string.common_member);
            break;
        case 1:
            mMemberLevel.setText(R.string.platinum_member);
            break;
        case 2:
            mMemberLevel.setText(R.string.gold_member);
            break;
        case 3:
            mMemberLevel.setText(R.string.diamond_member);
            break;
        }
    }

    private void setNickNameAndGender() {
        if (accountModel.nickname != null && accountModel.nickname.length() > 0) {
            mNickname.setText(accountModel.nickname);
        } else {
            mNickname.setText(R.string.not_set_nickname);
        }
        // Gender 0 is shown as woman, and any other value as man.
        if (accountModel.gender == 0) {
            mGender.setText(R.string.woman);
        } else {
            mGender.setText(R.string.man);
        }

    }

    /**
     * Only the password row is refreshed on resume. Setting bounds is needed because
     * setCompoundDrawables draws the drawable at its own bounds, here a 20dp square.
     */
    private void updatePassword() {
        if (!accountModel.hasPassword()) {
            Drawable dr = getResources().getDrawable(R.drawable.icon_warming);
            int dimen = (int) getResources().getDimension(R.dimen.size_20dp);
            dr.setBounds(0, 0, dimen, dimen);
            mPassword.setCompoundDrawables(dr, null, null, null);
            mPassword.setText(R.string.not_set);
        } else {
            mPassword.setText("(" + getString(R.string.ruyi_start_Password) + ")" + getString(R.string.Modify));
            mPassword.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * A stored mobile is shown as its first five characters followed by six asterisks. Otherwise a
     * warning icon and "not set" are shown, as in updatePassword.
     */
    private void updateMobile() {
        if (accountModel.hasMobile()) {
            mMobile.setText(accountModel.mobile.substring(0, 5) + "******");
            mMobile.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable dr = getResources().getDrawable(R.drawable.icon_warming);
            int dimen = (int) getResources().getDimension(R.dimen.size_20dp);
            dr.setBounds(0, 0, dimen, dimen);
            mMobile.setCompoundDrawables(dr, null, null, null);
            mMobile.setText(R.string.not_set);
        }
    }

    /**
     * Hides the search and add buttons and routes the title-bar back arrow through the same exit
     * logic as onBackPressed.
     */
    private void initTitleLayout() {
        mTitleLayoutView = (HappyTopBarView) findViewById(R.id.center_titleView);
        mTitleLayoutView.setRightSearchRelaVisible(false);
        mTitleLayoutView.setRightAddRelaVisible(false);
        mTitleLayoutView.setLeftText(R.string.geren_center_title);
        mTitleLayoutView.setOnLeftImageClickListener(new HappyTopBarView.OnLeftImageClickListener() {

            @Override
            public void onLeftImageClickListener() {
                if (isEnterFromModelSelect) {
                    Intent intent = new Intent();
                    intent.setClassName("com.eldevan.lele", "com.eldevan.lele.YoungMainActivity");
                    startActivity(intent);
                }
                MemberCenter.this.finish();
            }
        });
    }

    /**
     * Held as a field so the mobile row and the warning dialog both reach doBindOrUnBindPhone.
     */
    private View.OnClickListener mBindPhoneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            doBindOrUnBindPhone();
        }

    };

    /**
     * Reloads the account each time the screen returns, for example after PasswordChange, but only
     * the password row is redrawn from it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        accountModel = mAccountCtrl.getAccountInfo(this, false);
        updatePassword();
    }

    /**
     * Unregisters the bind-result receiver if a bind attempt registered it; it is a no-op
     * otherwise.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        registerOnekeyLoginReceiver(false);
    }

    /**
     * Reloads the account first, so checks such as the icon comparison use fresh data. The
     * member-detail result only refreshes the balance and level, and every other result needs a
     * network connection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        accountModel = mAccountCtrl.getAccountInfo(this, true);
        if (requestCode == REQUEST_CODE_MEMBER_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                mValue.setText(String.valueOf(accountModel.dou_amount));
                update_state();
            }
        } else {
            // With no network the returned edit is dropped and a failure toast is shown, even when
            // the child screen reported success.
            if (!HttpUtilities.isNetworkConnected(getApplicationContext())) {
                RuyiToast.show(getApplicationContext(), R.string.updata_info_fail);
            } else {
                // Nickname and signature are shown at once and then saved; a failed save leaves
                // the new text on screen while the model keeps the old value.
                if (requestCode == REQUEST_CODE_EDIT_NICKNAME) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        String newName = data.getStringExtra("realname");
                        if (newName != null) {
                            mNickname.setText(newName);
                            saveAccountInfo(-1, -1, newName, null, null);
                        }
                    }
                } else if (requestCode == REQUEST_CODE_EDIT_SIGNATURE) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        String newName = data.getStringExtra("realname");
                        if (newName != null) {
                            mSignature.setText(newName);
                            saveAccountInfo(-1, -1, null, newName, null);
                        }
                    }
                } else if (requestCode == REQUEST_CODE_CHOOSE_ICON) {
                    // The icon result is applied without checking resultCode. An index of -1 or
                    // the current icon changes nothing.
                    if (data != null) {
                        int index = data.getIntExtra("index", -1);
                        if (index != accountModel.icon) {
                            updateAvatar(index);
                            saveAccountInfo(index, -1, null, null, null);
                        }
                    }
                } else {
                    // This includes REQUEST_CODE_RUYI_DOU, which has no handling of its own here.
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

    }

    private void updateAvatar(int icon) {
        mAvatar.setImageResource(AccountController.getAccountAvatar(icon));
    }

    /**
     * Saves profile fields on a new thread. -1 for icon or gender and null for a string mean
     * "unchanged". On status -1 (success) it copies into accountModel only the changed values, and
     * only non-empty strings, then posts the status as arg1 of MSG_UPDATE_INFO.
     */
    private void saveAccountInfo(final int iconIndex, final int gender, final String newName, final String signature,
            final String birthday) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Shows the waiting dialog before the blocking call; the MSG_UPDATE_INFO branch
                // hides it again for the statuses it handles.
                mHandler.sendEmptyMessage(MSG_BIND_START);
                // The stored mobile is always passed along unchanged, so profile saves never alter
                // the phone binding.
                int state = mAccountCtrl.setAccountInfo(MemberCenter.this, accountModel.user_jid, newName,
                        iconIndex, accountModel.mobile, gender, signature, birthday);
                if (state == -1) {
                    if (iconIndex != -1) {
                        accountModel.icon = iconIndex;
                    }
                    if (gender != -1) {
                        accountModel.gender = gender;
                    }
                    if (newName != null) {
                        if (newName.length() > 0) {
                            accountModel.nickname = newName;
                        }
                    }
                    if (signature != null) {
                        if (signature.length() > 0) {
                            accountModel.signature = signature;
                        }
                    }
                    if (birthday != null) {
                        if (birthday.length() > 0) {
                            accountModel.birthday = birthday;
                        }
                    }
                }
                // The status is sent even on failure, so the handler can show the right toast or
                // send the user to login.
                Message msg = mHandler.obtainMessage(MSG_UPDATE_INFO);
                msg.arg1 = state;
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * Built once and reused. Confirming logs out, opens the login screen and finishes this one; if
     * starting the in-package login activity throws, a login activity in another package is
     * started instead.
     */
    private void quitAccountDialog() {
        if (mQuitDialog != null) {
            mQuitDialog.dialogShow();
        } else {
            mQuitDialog = new LeleDialog(this);
            mQuitDialog.setDialogHeadTitle(R.string.menu_options);
            mQuitDialog.setDialogBodyMessage(R.string.quit_current_account);
            mQuitDialog.setDialogBottomTitle(R.string.dialog_yes);
            mQuitDialog.setOnDialogBottomClickListener(new LeleDialog.OnDialogBottomClickListener() {
                @Override
                public void dialogBottomClickListener() {
                    mAccountCtrl.logout(MemberCenter.this);
                    try {
                        Intent intent = new Intent();
                        intent.setClass(MemberCenter.this, RuyiAccountLogin.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent();
                        intent.setClassName("com.yaoo.qlauncher", "com.eldevan.account.MainSelectLogin");
                        startActivity(intent);
                    }
                    finish();
                }
            });
        }
    }

    // onekey login
    private void registerOnekeyLoginReceiver(boolean doReg) {
        // Registers only when no receiver exists, so repeated bind attempts share one receiver.
        // Unregistering clears the field so onDestroy does not unregister twice.
        Log.d(TAG, "reg one kye=" + doReg);
        if (doReg) {
            if (mOnekeyReceiver == null) {
                mOnekeyReceiver = new MyBroadcastReceiver(this);
                IntentFilter intentFilter = new IntentFilter("action.bind.phone.result");
                // only senders holding the app's own signature permission are heard
                registerReceiver(mOnekeyReceiver, intentFilter, "com.eldevan.account.permission.BIND_PHONE_RESULT", null);
            }
        } else {
            if (mOnekeyReceiver != null) {
                unregisterReceiver(mOnekeyReceiver);
                mOnekeyReceiver = null;
            }
        }
    }

    /**
     * Requires a network. With a stored mobile it asks to confirm unbinding, and otherwise it
     * offers one-key binding by SMS. A new dialog is created on every call.
     */
    private void doBindOrUnBindPhone() {
        if (!HttpUtilities.isNetworkConnected(this)) {
            RuyiToast.show(this, getString(R.string.no_network));
        } else {
            LeleDialog leleDialog = new LeleDialog(this);
            if (accountModel.mobile != null && accountModel.mobile.length() > 0) {
                leleDialog.setDialogHeadTitle(R.string.menu_options);
                leleDialog.setDialogBodyMessage(R.string.unbind_operation);
                leleDialog.setDialogBottomTitle(R.string.dialog_yes);
                leleDialog.setOnDialogBottomClickListener(new LeleDialog.OnDialogBottomClickListener() {
                    @Override
                    public void dialogBottomClickListener() {
                        new Thread() {
                            @Override
                            public void run() {

                                // Unbinding runs on a worker thread. Status -1 counts as success,
                                // and every other value is reported as a failure; no waiting
                                // dialog is shown during this call.
                                int ret = mAccountCtrl.unBindPhone(MemberCenter.this, accountModel.user_jid,
                                        accountModel.mobile);
                                if (ret == -1) {
                                    mHandler.sendEmptyMessage(UNBIND_SUCCESS);
                                } else {
                                    mHandler.sendEmptyMessage(UNBIND_FAIL);
                                }
                            }
                        }.start();
                    }
                });
            } else {
                leleDialog.setDialogHeadTitle(R.string.bind_phone);
                leleDialog.setDialogBodyMessage(R.string.bind_phone_msg);
                leleDialog.setDialogBottomTitle(R.string.onekeybind);
                leleDialog.setOnDialogBottomClickListener(new LeleDialog.OnDialogBottomClickListener() {
                    @Override
                    public void dialogBottomClickListener() {
                        // One-key binding needs the user's jid, which is sent in the SMS and
                        // matched by the bind-result broadcast.
                        sendSmsToBindPhone(accountModel.user_jid);
                    }
                });
            }
        }
    }

    /**
     * Requires a readable SIM. The receiver is registered before the SMS is sent so an early reply
     * is not missed, and the 60-second timer bounds the wait.
     */
    private void sendSmsToBindPhone(String userjid) {
        Log.d(TAG, "send sms to bind/reBind");
        if (MessageSender.readSIMCard(MemberCenter.this)) {
            mHandler.sendEmptyMessage(MSG_BIND_START);
            registerOnekeyLoginReceiver(true);
            // The first SIM in the list is used; -1 is passed when the list is null or empty.
            int simid = -1;
            List<MessageSender.SimInfo> simInfoList = MessageSender.getSimList(this);
            if (simInfoList != null && simInfoList.size() > 0) {
                simid = simInfoList.get(0).simId;
            }
            MmsUtils.sendSms(this, 3, "clientid", simid, userjid);
            // time
            mCallTimer = new CallTimeCount(60 * 1000, 1000);
            mCallTimer.start();
        } else {
            RuyiToast.show(this, R.string.sms_fail_with_no_sim2);
        }
    }

    private MyBroadcastReceiver mOnekeyReceiver = null;

    /** 接收绑定手机结果的广播 */
    public static class MyBroadcastReceiver extends BroadcastReceiver {
        /**
         * A weak reference lets the activity be collected even if the receiver outlives it;
         * broadcasts arriving after that are ignored.
         */
        private WeakReference<MemberCenter> mRef = null;

        public MyBroadcastReceiver(MemberCenter outer) {
            mRef = new WeakReference<MemberCenter>(outer);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
            MemberCenter outer = mRef.get();
            if (outer != null) {
                // Type 50 is success and 52 is refusal. A missing extra defaults to 51, so it is
                // treated as failure along with every other value.
                int type = intent.getIntExtra("type", 51);
                if (type == 50) {
                    String mobile = intent.getStringExtra("mobile");
                    // The model is updated here, before the handler runs, because MSG_BIND_SUCCESS
                    // writes outer.accountModel.mobile to local storage and redraws from it.
                    outer.accountModel.mobile = mobile;
                    Message msg = outer.mHandler.obtainMessage(MSG_BIND_SUCCESS);
                    msg.obj = mobile;
                    outer.mHandler.sendMessage(msg);
                } else if (type == 52) {
                    outer.mHandler.sendEmptyMessage(MSG_BIND_REFUSE);
                } else {
                    outer.mHandler.sendEmptyMessage(MSG_BIND_FAIL);
                }
            }
        }
    }

    /**
     * Runs every worker and broadcast result on the main thread. A weak reference keeps it from
     * holding the activity alive, and messages arriving after collection are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MemberCenter> mRef = null;

        public MyHandler(MemberCenter outer) {
            mRef = new WeakReference<MemberCenter>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            MemberCenter outer = mRef.get();
            if (outer != null) {
                switch (msg.what) {
                case MSG_BIND_START:
                    outer.showWaitingDialog(outer.getString(R.string.wait));
                    break;

                // Each bind result cancels the timeout first so NET_EXCEPETION cannot fire later
                // and show a second toast.
                case MSG_BIND_SUCCESS:
                    if (outer.mCallTimer != null) {
                        outer.mCallTimer.cancel();
                    }
                    // The bound number is saved locally under the mobile column; the server side
                    // was handled by the SMS flow.
                    outer.mAccountCtrl.updateDataByC(outer, outer.accountModel.mobile,
                            AccountColumnDef.C_ACCOUNT_MOBILE);
                    outer.updateMobile();
                    outer.hideWaitingDialog();
                    break;

                case MSG_BIND_REFUSE:
                    if (outer.mCallTimer != null) {
                        outer.mCallTimer.cancel();
                    }
                    outer.hideWaitingDialog();
                    RuyiToast.show(outer, R.string.bind_phone_refuse);
                    break;

                case MSG_BIND_FAIL:
                    if (outer.mCallTimer != null) {
                        outer.mCallTimer.cancel();
                    }
                    outer.hideWaitingDialog();
                    RuyiToast.show(outer, R.string.bind_phone_fail);
                    break;

                // Message code 2 has no named constant. An arg1 of -4 shows the already-exists
                // toast, and any other arg1 shows the generic bind-failure toast.
                case 2:
                    if (msg.arg1 == -4) {
                        RuyiToast.show(outer, R.string.bind_fail_exist);
                        break;
                    }
                    RuyiToast.show(outer, R.string.bind_fail);
                    break;

                // Reached only when the 60-second bind timer expires with no broadcast.
                case NET_EXCEPETION:
                    outer.hideWaitingDialog();
                    RuyiToast.show(outer, R.string.net_exception);
                    break;
                case UNBIND_FAIL:
                    RuyiToast.show(outer, R.string.unbind_fail);
                    break;

                case UNBIND_SUCCESS:
                    RuyiToast.show(outer, R.string.unbind_success);
                    // Clears the number in memory and in local storage, then redraws the mobile
                    // row from the cleared model.
                    outer.accountModel.mobile = "";
                    outer.mAccountCtrl.updateDataByC(outer, outer.accountModel.mobile,
                            AccountColumnDef.C_ACCOUNT_MOBILE);
                    outer.updateMobile();
                    break;

                case MSG_UPDATE_INFO:
                    // -2 is a failed save. -8 is an expired session, which opens login and closes
                    // this screen. -1 is success. Other statuses leave the waiting dialog shown.
                    if (msg.arg1 == -2) {
                        outer.hideWaitingDialog();
                        RuyiToast.show(outer, R.string.updata_info_fail);
                    } else if (msg.arg1 == -8) {
                        outer.hideWaitingDialog();
                        RuyiToast.show(outer, R.string.session_timeout);
                        outer.mAccountCtrl.launchLogin();
                        outer.finish();
                    } else if (msg.arg1 == -1) {
                        outer.hideWaitingDialog();
                        RuyiToast.show(outer, R.string.updata_info_success);
                    }
                    break;
                }
            }
        }
    }

    /**
     * An inner class, so onFinish can reach this activity's handler directly. The constructor
     * takes the total duration and the tick interval in milliseconds.
     */
    class CallTimeCount extends CountDownTimer {

        public CallTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // The null check covers a timer that finishes after no handler was set.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(NET_EXCEPETION);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
        }
    }

    /**
     * Built once and reused. Its button hides the reminder and goes straight into the bind or
     * unbind flow, where the network check still applies.
     */
    private void warningDialog() {
        if (mWarningDialog != null) {
            mWarningDialog.dialogShow();
        } else {
            mWarningDialog = new LeleDialog(this);
            mWarningDialog.setDialogHeadTitle(R.string.remind);
            mWarningDialog.setDialogBodyMessage(R.string.please_set_pwd_and_mobile);
            mWarningDialog.setDialogBottomTitle(R.string.already_know);
            mWarningDialog.setOnDialogBottomClickListener(new LeleDialog.OnDialogBottomClickListener() {
                @Override
                public void dialogBottomClickListener() {
                    mWarningDialog.dialogHide();
                    doBindOrUnBindPhone();
                }
            });
        }
    }

    /**
     * The dialog is created once with the text given on first use; later calls show it again, so a
     * different text passed later is ignored.
     */
    private void showWaitingDialog(String text) {
        if (mWaitingDialog != null) {
            mWaitingDialog.showDialog();
        } else {
            mWaitingDialog = new LoginDialog(MemberCenter.this, mFontSize, text);
            mWaitingDialog.showDialog();
        }
    }

    /**
     * Safe to call before any waiting dialog exists; it then does nothing.
     */
    private void hideWaitingDialog() {
        if (mWaitingDialog != null) {
            mWaitingDialog.hiddenDialog();
        }
    }

    /**
     * Mirrors the title-bar back arrow: when opened from mode selection it starts the young-mode
     * main activity, and it finishes this screen either way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isEnterFromModelSelect) {
            Intent intent = new Intent();
            intent.setClassName("com.eldevan.lele", "com.eldevan.lele.YoungMainActivity");
            startActivity(intent);
        }
        this.finish();
    }
}
