package com.eldevan.newscenterlib.weather;

/** One city's five-day forecast as stored in a record slot; "weak" is the day of the week. */
public class WeatherAttribute {
	public String cityName;
	public String cityCode;
	public String updateTime;
	public String weak0, date0, temp0, text0, code0;
	public String weak1, date1, temp1, text1, code1;
	public String weak2, date2, temp2, text2, code2;
	public String weak3, date3, temp3, text3, code3;
	public String weak4, date4, temp4, text4, code4;
}
