/*
 * Holds static helpers for an account screen and its payments: two lookups turn a product type and
 * id into a string resource and a drawable resource, a payment order string is built around a
 * generated trade number, and QQ login JSON replies are parsed. The two QQ parsers fill one
 * caller-owned QQAuthResponse in turn, the first reading token fields and the second reading
 * profile fields. No state is kept between calls.
 */
package com.eldevan.account;

import android.annotation.SuppressLint;
import android.util.Log;

import com.eldevan.common.account.QQAuthResponse;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class AccountCommon
{
	private static final String TAG = AccountCommon.class.getSimpleName();

	/**
	 * getInfo reads indexes 0 to 6 here, with the last one as the fallback, while getIcon reads
	 * the six-entry icon array in a different order.
	 */
	private static final int action[] = { R.string.alipay_recharge, R.string.sign, R.string.share, R.string.reward,
			R.string.purchase_wallpaper, R.string.purchase_theme, R.string.unknown };
	private static final int icon[] = { R.drawable.icon_recharge, R.drawable.icon_daily_sign, R.drawable.icon_share_software, R.drawable.icon_buy_wallpaper,
			R.drawable.icon_add_family, R.drawable.icon_reward };

	// Maps a product type and id to the string resource describing it
	public static int getInfo(int product_type, String product_id)
	{

		if (product_type == 1)
		{
			// Integer.valueOf throws NumberFormatException on a non-numeric id, and neither lookup
			// catches it; this parsing only happens for type 1.
			int pid = Integer.valueOf(product_id);
			switch (pid)
			{
				case 1:
					return action[0];
				case 2:
					return action[1];
				case 3:
					return action[2];
				case 4:
					return action[3];
			}

		}
		else if (product_type == 4)
		{
			return action[4];
		}
		else if (product_type == 3)
		{
			return action[5];
		}
		// Unlisted types and type-1 ids outside 1 to 4 get the unknown string.
		return action[6];
	}
	
	// Maps a product type and id to the drawable resource shown for it
	public static int getIcon(int product_type,String product_id)
	{
		if (product_type == 1)
		{
			int pid = Integer.valueOf(product_id);
			switch (pid)
			{
				case 1:
					return icon[0];
				case 2:
					return icon[1];
				case 3:
					return icon[2];
				case 4:
					// Id 4 takes index 5 and type 4 takes index 3, so icon order does not follow
					// the ids.
					return icon[5];
			}

		}
		else if (product_type == 4)
		{
			return icon[3];
		}
		// Every type other than 1 and 4, and type-1 ids outside 1 to 4, get this icon.
		return icon[4];
	}

	@SuppressLint("SimpleDateFormat")
	public static String getOutTradeNo()
	{
		// Ten date digits are followed by a random int, and the result is cut to at most 15
		// characters: "0315142530" plus "-123456789" gives "0315142530-1234". Since nextInt can be
		// negative, a minus sign can appear.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		java.util.Date date = new java.util.Date();
		String key = format.format(date);

		java.util.Random r = new java.util.Random();
		key += r.nextInt();
		key = key.substring(0, Math.min(15, key.length()));
		return key;
	}

	public static String getSignType()
	{
		return "sign_type=\"RSA\"";
	}

	public static String getPayInfo(String subject, String body, String total_fee)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append("PARTNER_ID_PLACEHOLDER");
		sb.append("\"&out_trade_no=\"").append(getOutTradeNo());
		sb.append("\"&subject=\"").append(subject);
		sb.append("\"&body=\"").append(body);
		sb.append("\"&total_fee=\"").append(total_fee);
		sb.append("\"&notify_url=\"").append(URLEncoder.encode("http://notify.example/index.jsp"));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"").append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"").append("PARTNER_ID_PLACEHOLDER");
		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");
		return new String(sb);
	}

	/**
	 * parse first response of QQ authority
	 * 
	 * @param response
	 * @return null if parse error,else parse ok
	 */
	public static String parseAuthQQResponseFirst(QQAuthResponse mAuthResponse,String response)
	{
		if (response != null && response.length() != 0)
		{
			try
			{
				// getString throws when a key is missing, and the catch then returns null; fields
				// assigned before the missing key stay set on mAuthResponse.
				JSONObject json = new JSONObject(response);
				mAuthResponse.openID = json.getString("openid");
				mAuthResponse.expires_in = json.getString("expires_in");
				mAuthResponse.access_token = json.getString("access_token");

				Log.d(TAG, "parseQQResponse_first=ok.get openid+exp+tok");
				return "ok";
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.d(TAG, "parseQQResponse_first=error=" + e.toString());
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * parse second response of QQ authority
	 * 
	 * @param response
	 * @return null if parse error,else parse ok
	 */
	public static QQAuthResponse parseAuthQQResponseSecond(QQAuthResponse mAuthResponse, String response)
	{
		Log.d(TAG, "parseQQResponse_second + response");
		try
		{
			// Any parse failure returns null but leaves the fields already assigned in
			// mAuthResponse.
			JSONObject json = new JSONObject(response);
			mAuthResponse.ret = json.getInt("ret");
			mAuthResponse.nickname = json.getString("nickname");
			Log.d(TAG, "parseQQResponse_second=nick + authR.nickname");
			// iconURL is only assigned when the reply has a figureurl key; otherwise it keeps its
			// earlier value.
			if (json.has("figureurl"))
				mAuthResponse.iconURL = json.getString("figureurl_qq_2");
			mAuthResponse.gender = json.getString("gender");
			return mAuthResponse;

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(TAG, "parseQQResponse_second=error=" + e.toString());
			return null;
		}
	}

}
