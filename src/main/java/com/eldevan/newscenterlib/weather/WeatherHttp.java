/*
 * Fetches a city's weather forecast by name with an HTTP GET to URLConfig's weather URL and turns
 * the JSON reply into a WeatherAttribute. getWeatherInfo makes a short-lived instance and sends
 * the request through getResultUseGet, which builds the query with encode and runs it on a lazily
 * made HttpClient. It then parses five days of data and stores the city code via WeatherManager.
 * Failed or short replies give null instead of throwing.
 */
package com.eldevan.newscenterlib.weather;

import android.content.Context;

import com.eldevan.common.constants.URLConfig;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherHttp {
	/**
	 * Made on the first getInstance call. Later callers get that same object, and the context they
	 * pass is ignored.
	 */
	private static WeatherHttp SInstance  = null;
	private Context mContext = null;
	private HttpClient httpClient ;
	/**
	 * One timeout used for connecting, for socket reads and for waiting on a pooled connection.
	 */
	private static final  int HTTP_REQUEST_TIMEOUT_MS = 35000;
	/**
	 * mContext is always null in a new instance, so the application context is kept whenever the
	 * caller's context supplies one.
	 */
	private WeatherHttp(Context context){
		if(mContext == null){
			Context appContext = context.getApplicationContext();
			if (appContext != null) {
				mContext = appContext;
			} else {
				mContext = context;
			}
		}
		URLConfig.getBaseUrl(mContext);
	}
	public synchronized static WeatherHttp getInstance(Context context){
		if(SInstance == null){
			SInstance = new WeatherHttp(context);
		}
		return SInstance;
	}
	
	
	public static String getUrl(){ 
		return URLConfig.getWeatherUrl();
	}
	

	
	/**
	 * Built on first use with the timeouts above, then reused for the rest of this instance's
	 * life.
	 */
	private HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams httpParams = new BasicHttpParams();  
			HttpConnectionParams. setConnectionTimeout(httpParams, HTTP_REQUEST_TIMEOUT_MS) ; 
			HttpConnectionParams. setSoTimeout(httpParams, HTTP_REQUEST_TIMEOUT_MS) ; 
			ConnManagerParams. setTimeout(httpParams, HTTP_REQUEST_TIMEOUT_MS) ; 
			httpClient = new DefaultHttpClient(httpParams);
		}
		return httpClient;
	}
	
	/**
	 * Builds base + "?" + name=value pairs joined by "&". Values are encoded as UTF-8, with spaces
	 * as %20, so name "New York" gives "?name=New%20York". The "?" is added even when there are no
	 * params.
	 */
	private String getResultUseGet(List<NameValuePair> requestParamList) {
		String mUrl = getUrl();
		mUrl += "?";
		String resultStr = "";
		if (null != requestParamList && requestParamList.size() > 0) {
			for (int i = 0; i < requestParamList.size(); i++) {
				if (i == 0) {
					mUrl += requestParamList.get(i).getName() + "=" + encode(requestParamList.get(i).getValue());
				} else {
					mUrl += "&" + requestParamList.get(i).getName() + "=" + encode(requestParamList.get(i).getValue());
				}
			}
		}
		// Values are already encoded, so this only changes spaces left in the base URL or in
		// parameter names.
		mUrl = mUrl.replaceAll(" ", "%20");
		try {
			HttpGet httpRequest = new HttpGet(mUrl);
			HttpClient httpclient = getHttpClient();
			HttpResponse httpResponse;
			
			httpResponse = httpclient.execute(httpRequest);
			// Only status 200 counts as success. Any other status, exception or OutOfMemoryError
			// yields "", so callers check for an empty string.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				resultStr = EntityUtils.toString(httpResponse.getEntity());
				
							
			} else {
				resultStr = "";	
			}

		} catch (ClientProtocolException e) {
			resultStr = "";			
			e.printStackTrace();
		} catch (IOException e) {
			resultStr = "";
			e.printStackTrace();
		} 
		catch(java.lang.OutOfMemoryError e){
			resultStr = "";
			e.printStackTrace();
		}
		catch(Exception ex){
			resultStr = "";
			ex.printStackTrace();
		}
		return resultStr;
	}

	private static String encode(String value) {
		try {
			// URLEncoder writes a space as "+", which is rewritten to "%20". A literal "+" in the
			// value was already turned into "%2B", so it is not affected. For example, "a b+c"
			// becomes "a%20b%2Bc".
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (IOException e) {
			return value;
		}
	}
	
	/**
	 * wcode only decides whether the city code is inserted or updated. The result is null for an
	 * empty reply, fewer than five days, or a parse failure.
	 */
	public WeatherAttribute  getWeatherInfo(String wcode , String name ){
		WeatherAttribute weatherAttribute = null;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("name",name));
		try {
			// A fresh instance, so this request uses its own HttpClient and not the singleton's. Its
			// connections are closed once the reply is read.
			WeatherHttp weatherHttp = new WeatherHttp(mContext);
			String result = weatherHttp.getResultUseGet(pairs);
			weatherHttp.getHttpClient().getConnectionManager().shutdown();
			if(result == null || result.length() == 0){
				return weatherAttribute;
			}
			JSONObject json = new JSONObject(result);
			// The reply is read as an object with "code" and a "data" array of day objects. A
			// missing key makes getString throw, which the catch below turns into the return.
			String cityCode = json.getString("code");
			JSONArray mJSONArray  = json.getJSONArray("data");
			int mJSONSize  = mJSONArray.length();
			List<WeatherManager.WeatherBean> datalist = new ArrayList<WeatherManager.WeatherBean>();
			for(int i = 0 ;i  <mJSONSize ;i++){
				JSONObject mJsonObj = mJSONArray.getJSONObject(i);
				WeatherManager.WeatherBean mWeatherBean = new WeatherManager.WeatherBean();
				mWeatherBean.day = mJsonObj.getString("day");
				mWeatherBean.date = WeatherManager.getInstance(mContext).getDateStr(mJsonObj.getString("date"));
				mWeatherBean.low = mJsonObj.getString("low");
				mWeatherBean.high = mJsonObj.getString("high");
				mWeatherBean.text = mJsonObj.getString("text");
				mWeatherBean.code = mJsonObj.getString("code");
				// The name may be swapped for the one WeatherManager maps to this code. That name
				// is then used to store the code and becomes cityName.
				String tempName = WeatherManager.getInstance(mContext).codeQueryCityName(cityCode, name);
				if(!tempName.equals(name)){
					name  = tempName;
				}
				datalist.add(mWeatherBean);
			}
			
			// Only the first five entries are used. With fewer than five, nothing is built and no
			// city code is stored.
			if(datalist.size() >= 5){
				weatherAttribute = new WeatherAttribute();
				weatherAttribute.weak0  = datalist.get(0).day;
				weatherAttribute.date0  = datalist.get(0).date;
				// For example, low "3" and high "12" give "3~12℃".
				weatherAttribute.temp0 = datalist.get(0).low +"~"+datalist.get(0).high+"℃";
				weatherAttribute.text0 = datalist.get(0).text;
				weatherAttribute.code0 = datalist.get(0).code;
							
				weatherAttribute.weak1  = datalist.get(1).day;
				weatherAttribute.date1  = datalist.get(1).date;
				weatherAttribute.temp1 =  datalist.get(1).low +"~"+datalist.get(1).high+"℃";
				weatherAttribute.text1 = datalist.get(1).text;
				weatherAttribute.code1 = datalist.get(1).code;
				

				weatherAttribute.weak2  = datalist.get(2).day;
				weatherAttribute.date2  = datalist.get(2).date;
				weatherAttribute.temp2 =   datalist.get(2).low +"~"+datalist.get(2).high+"℃";
				weatherAttribute.text2 = datalist.get(2).text;
				weatherAttribute.code2 = datalist.get(2).code;

				
				weatherAttribute.weak3  = datalist.get(3).day;
				weatherAttribute.date3  = datalist.get(3).date;
				weatherAttribute.temp3 =  datalist.get(3).low +"~"+datalist.get(3).high+"℃";
				weatherAttribute.text3 = datalist.get(3).text;
				weatherAttribute.code3 = datalist.get(3).code;
				
				weatherAttribute.weak4  = datalist.get(4).day;
				weatherAttribute.date4  = datalist.get(4).date;
				weatherAttribute.temp4 = datalist.get(4).low +"~"+datalist.get(4).high+"℃";
				weatherAttribute.text4 = datalist.get(4).text;
				weatherAttribute.code4 = datalist.get(4).code;

				
				if(wcode == null || wcode.length() == 0){
					
					// An empty or null wcode means the city has no stored code yet, so it is
					// inserted rather than updated.
					WeatherManager.insertCityCode(mContext, name, cityCode);
				}else{
					WeatherManager.updateCityCode(mContext, name, cityCode);
				}
			}
		} catch (Exception e) {
			// Returns whatever has been built so far. That is null if parsing failed, or the
			// filled object without cityName if storing the city code threw.
			return weatherAttribute;
		}
		if(weatherAttribute != null){
			// Set last, so it carries the name as possibly replaced in the loop.
			weatherAttribute.cityName = name;
		}
		return weatherAttribute;
	}

}
