package com.eldevan.common.tool;

import android.content.Context;
import android.icu.util.ChineseCalendar;

import com.eldevan.common.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	/** Offset between ChineseCalendar's EXTENDED_YEAR and the Gregorian year the lunar year starts in. */
	public static final int LUNAR_YEAR_OFFSET = 2637;

	public static String getCurrentFormatTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * A birthday as MemberCenter stores it: yyyy, the Calendar month (0-11) in two digits, dd,
	 * then "Y" (shown solar) or "N" (shown lunar). type 0 gives the text shown (String), type 1
	 * the solar date's millis (Long).
	 */
	public static Object getBirthdayCal(Context context, String birthday, int type) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Integer.parseInt(birthday.substring(0, 4)), Integer.parseInt(birthday.substring(4, 6)),
				Integer.parseInt(birthday.substring(6, 8)));
		if (type == 1) {
			return cal.getTimeInMillis();
		}
		if (birthday.endsWith("N")) {
			ChineseCalendar lunar = new ChineseCalendar();
			lunar.setTimeInMillis(cal.getTimeInMillis());
			String[] months = context.getResources().getStringArray(R.array.LunarMonths);
			String[] days = context.getResources().getStringArray(R.array.LunarDays);
			return context.getString(R.string.lunar_user_birthday,
					lunar.get(ChineseCalendar.EXTENDED_YEAR) - LUNAR_YEAR_OFFSET,
					months[lunar.get(ChineseCalendar.MONTH)], days[lunar.get(ChineseCalendar.DAY_OF_MONTH) - 1]);
		}
		return context.getString(R.string.solar_user_birthday, cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
	}
}
