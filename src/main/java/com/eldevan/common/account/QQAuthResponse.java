package com.eldevan.common.account;

/** The answers of a QQ sign-in: token part, then the user info part. */
public class QQAuthResponse {
    public String openID;
    public String expires_in;
    public String access_token;
    public int ret;
    public String nickname;
    public String iconURL;
    public String gender;
}
