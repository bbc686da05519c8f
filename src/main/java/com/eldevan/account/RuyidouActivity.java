/*
 * Shows the signed-in account's dou balance and three rows that open the free-dou, recharge and
 * bill screens. onCreate picks one of two title bars by comparing the package name with a fixed
 * value. getView then binds the rows and, for that same package, sizes the rows, text and icons
 * from the current child or parent mode. The balance is read through
 * AccountController.getAccountInfo once on create, and again whenever a screen started for a
 * result returns.
 */
package com.eldevan.account;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.common.StorageUtils;
import com.eldevan.common.account.AccountController;
import com.eldevan.common.account.AccountModel;
import com.eldevan.common.ui.BaseActivity;
import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;
import com.eldevan.common.widget.HappyTopBarView;
import com.eldevan.common.widget.TopBarView;

public class RuyidouActivity extends BaseActivity implements View.OnClickListener {

    private HappyTopBarView mRuyidouHappyTopbar;
    private TopBarView mTitleLayoutView;
    /**
     * Request codes passed to startActivityForResult. onActivityResult refreshes the balance when
     * a screen started with one of them returns.
     */
    private final int RUYIDOU_CODE_FREE = 1;
    private final int RUYIDOU_CODR_RECHARGE = 2;
    private final int RUYIDOU_CODR_BILL = 3;
    private String pkgName;
    /** 乐乐当前模式（小孩或家长） */
    private HeightManager.LELE_MODE mLeleMode;

    private TextView mDouAmountText;
    /** 免费得豆 */
    private static final int FREEGETDOULAYOUT = 1;
    /** 账单记录 */
    private static final int BILLRECORDLAYOUT = 2;
    /** 在线充值 */
    private static final int ONLINECHARGELAYOUT = 3;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ruyidou_activity);

        pkgName = this.getPackageName();

        // The package name selects the title bar. Only one of mRuyidouHappyTopbar and
        // mTitleLayoutView is initialised, and the other field stays null.
        if (pkgName.equals("com.eldevan.lele")) // 乐乐
            initHappyTitleLayout();
        else
            initTitleLayout();

        getView();
        setRuyiDouAmount();

    }

    private void setRuyiDouAmount() {
        // To get a amount of ruyidou
        AccountModel mAccountModel = AccountController.getInstance(this).getAccountInfo(this, true);
        // If no account info is returned, the balance text keeps whatever the layout set.
        if (mAccountModel != null) {
            mDouAmountText.setText(String.valueOf(mAccountModel.dou_amount)); // amount of dou
        }

    }

    private void getView() {
        mDouAmountText = (TextView) findViewById(R.id.dou_amount);
        RelativeLayout freegetdoulayout = (RelativeLayout) findViewById(R.id.freegetdoulayout);

        // setId replaces the layout id, so onClick must match these constants rather than the R
        // ids.
        freegetdoulayout.setId(FREEGETDOULAYOUT);
        freegetdoulayout.setOnClickListener(this);
        RelativeLayout billrecordlayout = (RelativeLayout) findViewById(R.id.billrecordlayout);
        billrecordlayout.setId(BILLRECORDLAYOUT);
        billrecordlayout.setOnClickListener(this);
        RelativeLayout onlinechargelayout = (RelativeLayout) findViewById(R.id.onlinechargelayout);
        onlinechargelayout.setId(ONLINECHARGELAYOUT);
        onlinechargelayout.setOnClickListener(this);

        // The mode-based sizing applies only to the same package that got the alternate title bar.
        if (pkgName != null && pkgName.equals("com.eldevan.lele")) // 乐乐
        {
            // 乐乐当前为小孩模式还是家长模式
            mLeleMode = (StorageUtils.getDefaultMode(this) == StorageUtils.MODE_YOUNG) ? HeightManager.LELE_MODE.Children
                    : HeightManager.LELE_MODE.Parent;
            // Row height and font size are applied in pixels, as the COMPLEX_UNIT_PX calls below
            // show.
            int height = (int) HeightManager.getInstance(this).getLeleMsgListHeight(mLeleMode); // 列表条目的高度
            int fontSize = FontManagerImpl.getInstance(this).getLeleListTitleSize(mLeleMode);
            HeightManager.getInstance(this).getLeleIconHeight(mLeleMode);

            TextView freegetdou = (TextView) findViewById(R.id.freegetdou);
            ImageButton freegeimgetbutton = (ImageButton) findViewById(R.id.freegeimgetbutton);
            TextView billrecord = (TextView) findViewById(R.id.billrecord);
            ImageButton billimagebutton = (ImageButton) findViewById(R.id.billimagebutton);
            TextView onlinecharge = (TextView) findViewById(R.id.onlinecharge);
            ImageButton onlineimagebutton = (ImageButton) findViewById(R.id.onlineimagebutton);

            freegetdoulayout.getLayoutParams().height = height;
            billrecordlayout.getLayoutParams().height = height;
            onlinechargelayout.getLayoutParams().height = height;

            freegetdou.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            billrecord.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            onlinecharge.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) freegeimgetbutton
                    .getLayoutParams();
            // Icons are 45 percent of the row height, truncated to an int. For example, a 200 px
            // row gives 90 by 90 px icons.
            iconParams.width = (int) (height * 0.45);
            iconParams.height = (int) (height * 0.45);
            // The same params object is set on the other two buttons, so all three icons share one
            // instance and one size.
            billimagebutton.setLayoutParams(iconParams);
            onlineimagebutton.setLayoutParams(iconParams);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initHappyTitleLayout() {
        mRuyidouHappyTopbar = (HappyTopBarView) findViewById(R.id.ruyidou_happy_topbar);
        mRuyidouHappyTopbar.setLeftText(R.string.ruyi_dou_title);
        mRuyidouHappyTopbar.setVisibility(View.VISIBLE);
        mRuyidouHappyTopbar.setRightSearchRelaVisible(false);
        mRuyidouHappyTopbar.setRightAddRelaVisible(false);
    }
    
    /**
     * 初始化标题栏
     * 
     */
    private void initTitleLayout() {
        mTitleLayoutView = (TopBarView) findViewById(R.id.ruyidou_titleView);
        mTitleLayoutView.setVisibility(View.VISIBLE);
        mTitleLayoutView.setOptionLayoutVisible(false);
        mTitleLayoutView.setTitle(R.string.ruyi_dou_title);
        mTitleLayoutView.setTitleSize();
        mTitleLayoutView.setOnCancelListener(new TopBarView.OnCancelClickListener() {

            @Override
            public void onCancelClickListener() {
                finish();
            }
        });
        mTitleLayoutView.updateBackgroundResource(R.drawable.cover_pressed);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        case FREEGETDOULAYOUT:
            intent.setClass(this, FreeGetDouUI.class);
            startActivityForResult(intent, RUYIDOU_CODE_FREE);
            break;
        case ONLINECHARGELAYOUT:
            intent.setClass(this, RechargeActivity.class);
            startActivityForResult(intent, RUYIDOU_CODR_RECHARGE);
            break;
        // The bill screen is started without a result, so returning from it does not refresh the
        // balance.
        case BILLRECORDLAYOUT:
            intent.setClass(this, ConsumeBill.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("back", "requestCode" + requestCode);
        Log.d("back", "resultCode" + resultCode);
        Log.d("back", "data" + data);
        // Any result code triggers a refresh, including a cancel, because only the request code is
        // checked.
        if ((RUYIDOU_CODE_FREE == requestCode) || (RUYIDOU_CODR_RECHARGE == requestCode) || (RUYIDOU_CODR_BILL == requestCode)) {
            setRuyiDouAmount();
        }
    }

}
