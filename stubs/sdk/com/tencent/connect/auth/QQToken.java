// Stand-in for the QQ sign-in SDK's token of a signed-in session (holds the signed-in identity).
package com.tencent.connect.auth;

public class QQToken {
    public final String nickname, gender;

    QQToken(String nickname, String gender) {
        this.nickname = nickname;
        this.gender = gender;
    }
}
