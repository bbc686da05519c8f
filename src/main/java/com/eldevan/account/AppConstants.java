/*
 * Holds shared string constants for the account module: login and logout action names, intent
 * extra keys for a user name, password and a password-needed flag, WeChat, QQ and push app
 * identifiers, result keys for WeChat replies, and extra keys for the message screen.
 */
package com.eldevan.account;

/**
 * Description:混过来的常量类
 *
 */
public class AppConstants {
	
    /**
     * The login and logout actions share one prefix, and a receiver must match them as whole
     * strings, because intent actions are compared exactly.
     */
    public static final String ACTION_LOGIN = "com.gotye.action_login";
    public static final String ACTION_LOGOUT = "com.gotye.action_logout";
    public static final String EXTRA_USERNAME="extra_username";
    public static final String EXTRA_USERPSD="extra_userpsd";
    public static final String EXTRA_NEED_PWD="extra_need_pwd";

    // 微信第三方申请的appId
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_ACTION = "action";
    public static final String WX_ACTION_INVITE = "invite";
    public static final String WX_RESULT = "result";
    public static final String WX_RESULT_CODE = "ret";
    public static final String WX_RESULT_MSG = "msg";
    
    //腾讯微薄,QQ的appId和appKey
    public static final String QQ_APP_ID= "YOUR_QQ_APP_ID";
    public static final String QQ_APP_KEY= "YOUR_QQ_APP_KEY";
    public static final String QQ_APP_DUOJI_ID= "YOUR_QQ_APP_DUOJI_ID";
    public static final String QQ_APP_DUOJI_KEY= "YOUR_QQ_APP_DUOJI_KEY";
    
    //微信的APPID与APPSECRET	
    public static final String WX_DUOJI_APP_ID= "YOUR_WX_DUOJI_APP_ID";	
    public static final String WX_DUOJI_APP_SECRET= "YOUR_WX_DUOJI_APP_SECRET";
    /**
     * ShowMsgActivity此Activity的常量
     */
    public static class ShowMsgActivity {

        /**
         * These keys sit in a nested class, so callers write AppConstants.ShowMsgActivity.STitle
         * and the message screen's keys stay apart from the top-level ones.
         */
        public static final String STitle = "showmsg_title";
        public static final String SMessage = "showmsg_message";
        public static final String BAThumbData = "showmsg_thumb_data";
    }
    
    //个推的APPID
    public static final String GETUI_APP_ID = "YOUR_GETUI_APP_ID";
}
