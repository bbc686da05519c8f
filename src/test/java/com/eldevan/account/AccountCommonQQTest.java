/*
 * Checks the two parsers for QQ login replies. The first copies openid, expiry and token into the
 * given response and returns "ok" when all three are present. The second copies nickname, gender
 * and the figureurl_qq_2 avatar and returns the same object. Broken, partial, empty or null input
 * gives null, and fields read before the failure stay set.
 */
package com.eldevan.account;

import static org.junit.Assert.*;

import com.eldevan.common.account.QQAuthResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountCommonQQTest {

    @Test
    public void firstAnswerReadsOpenidExpiryAndToken() {
        QQAuthResponse r = new QQAuthResponse();
        assertEquals("ok", AccountCommon.parseAuthQQResponseFirst(r,
                "{\"openid\":\"OID\",\"expires_in\":\"7776000\",\"access_token\":\"TOK\"}"));
        assertEquals("OID", r.openID);
        assertEquals("7776000", r.expires_in);
        assertEquals("TOK", r.access_token);
    }

    @Test
    public void firstAnswerBrokenOrEmptyGivesNull() {
        QQAuthResponse r = new QQAuthResponse();
        // With access_token missing the result is null, yet openID has already been filled.
        assertNull(AccountCommon.parseAuthQQResponseFirst(r, "{\"openid\":\"OID\",\"expires_in\":\"1\"}"));
        assertEquals("OID", r.openID);
        assertNull(r.access_token);
        assertNull(AccountCommon.parseAuthQQResponseFirst(r, "not json"));
        assertNull(AccountCommon.parseAuthQQResponseFirst(r, ""));
        assertNull(AccountCommon.parseAuthQQResponseFirst(r, null));
    }

    @Test
    public void secondAnswerReadsUserInfo() {
        QQAuthResponse r = new QQAuthResponse();
        assertSame(r, AccountCommon.parseAuthQQResponseSecond(r, "{\"ret\":0,\"nickname\":\"老王\",\"gender\":\"男\","
                + "\"figureurl\":\"a\",\"figureurl_qq_2\":\"http://q/100\"}"));
        assertEquals("老王", r.nickname);
        assertEquals("男", r.gender);
        // The icon comes from figureurl_qq_2, not from figureurl.
        assertEquals("http://q/100", r.iconURL);
        QQAuthResponse plain = new QQAuthResponse();
        assertSame(plain, AccountCommon.parseAuthQQResponseSecond(plain, "{\"ret\":0,\"nickname\":\"n\",\"gender\":\"女\"}"));
        // Without figureurl_qq_2 the parse still succeeds and iconURL stays null.
        assertNull(plain.iconURL);
    }

    @Test
    public void secondAnswerBrokenGivesNull() {
        QQAuthResponse r = new QQAuthResponse();
        // A missing gender gives null while the nickname read before it is kept.
        assertNull(AccountCommon.parseAuthQQResponseSecond(r, "{\"ret\":0,\"nickname\":\"n\"}"));
        assertEquals("n", r.nickname);
        assertNull(AccountCommon.parseAuthQQResponseSecond(r, "{"));
        assertNull(AccountCommon.parseAuthQQResponseSecond(r, null));
    }
}
