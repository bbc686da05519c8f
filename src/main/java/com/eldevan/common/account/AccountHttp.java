/*
 * Makes synchronous form POSTs to the account server. call builds the URL for an action from
 * URLConfig, sends the name/value pairs through post and parses the reply text into a
 * ResponseJson. The two public member methods are thin wrappers over call.
 */
package com.eldevan.common.account;

import android.content.Context;

import com.eldevan.common.constants.URLConfig;
import com.eldevan.common.utils.ResponseJson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Synchronous calls to the account server; run them off the UI thread. */
public class AccountHttp {

    /** POSTs name/value pairs (null values left out) form-encoded; the reply text, null on failure. */
    public static String post(String url, String... params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder sb = new StringBuilder();
            // Pairs are read two at a time and an odd trailing name is ignored. Example:
            // ("a","1","b",null,"c","x y") gives "a=1&c=x+y".
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i + 1] != null) {
                    // Only the values are URL-encoded; the names go in as given.
                    sb.append(sb.length() > 0 ? "&" : "").append(params[i]).append('=')
                            .append(URLEncoder.encode(params[i + 1], "UTF-8"));
                }
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Allows 10 s to connect and 10 s per read; a timeout throws an IOException, so post
            // returns null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(sb.toString().getBytes("UTF-8"));
            os.close();
            // Any status other than 200 gives null without reading the body.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every path, including the early null returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static ResponseJson call(Context context, String action, String... params) {
        // When post fails, its null result is passed on to ResponseJson.parse.
        return ResponseJson.parse(post(URLConfig.getAccountUrl(context, action), params));
    }

    /** result 1 with body {"dou":N}: used now; 2: used before; 0: unknown code. */
    public static ResponseJson memberActivate(Context context, String userJid, String imei, String acode,
            String sessionId) {
        return call(context, "activate", "user_jid", userJid, "imei", imei, "acode", acode, "session_id", sessionId);
    }

    /** Records a paid recharge of money yuan (money * 100 dou). */
    public static ResponseJson memberRecharge(Context context, String userJid, int money, String sessionId) {
        return call(context, "recharge", "user_jid", userJid, "money", String.valueOf(money), "session_id", sessionId);
    }
}
