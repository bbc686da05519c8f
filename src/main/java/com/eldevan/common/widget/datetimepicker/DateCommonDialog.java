/*
 * Builds and shows a date dialog of three NumberPickers. The pickers always hold values in the
 * selected calendar, solar or Chinese lunar, while every value passed in or out is solar epoch
 * millis. showDate turns millis into picker values, and updateDays resizes the day picker to the
 * month's length. Switching the calendar converts the current pick to millis and back, so the same
 * day stays selected. Confirm reports getSolarMillis without dismissing; only cancel and
 * hiddenDialog close the dialog.
 */
package com.eldevan.common.widget.datetimepicker;

import android.app.Dialog;
import android.content.Context;
import android.icu.util.ChineseCalendar;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import com.eldevan.common.R;
import com.eldevan.common.tool.TimeUtil;

import java.util.Calendar;

/**
 * Year/month/day picker in the solar or the lunar calendar; on screen once built. Confirm hands the
 * listener the chosen day's solar millis (local midnight) and leaves closing to the caller.
 */
public class DateCommonDialog {
	private static final int MIN_YEAR = 1900;
	private static final int MAX_YEAR = 2100;
	private Dialog mDialog;
	private NumberPicker mYear;
	private NumberPicker mMonth;
	private NumberPicker mDay;
	private boolean mIsLunar;
	private String[] mLunarMonths;
	private String[] mLunarDays;
	private OnConfirmListener mListener;

	/** millis -1 starts at today; showLunar offers the solar/lunar switch. */
	public DateCommonDialog(Context context, long millis, boolean showLunar) {
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.common_date_dialog);
		mLunarMonths = context.getResources().getStringArray(R.array.LunarMonths);
		mLunarDays = context.getResources().getStringArray(R.array.LunarDays);
		mYear = (NumberPicker) mDialog.findViewById(R.id.common_date_year);
		mMonth = (NumberPicker) mDialog.findViewById(R.id.common_date_month);
		mDay = (NumberPicker) mDialog.findViewById(R.id.common_date_day);
		mYear.setMinValue(MIN_YEAR);
		mYear.setMaxValue(MAX_YEAR);
		mMonth.setMinValue(1);
		mMonth.setMaxValue(12);
		// One listener serves both year and month because either can change the day count; for
		// example, moving from January to February 2023 shrinks the day range from 31 to 28, and
		// NumberPicker pulls a selected 31 back inside the new range.
		NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		mYear.setOnValueChangedListener(change);
		mMonth.setOnValueChangedListener(change);
		RadioGroup type = (RadioGroup) mDialog.findViewById(R.id.common_date_type);
		type.setVisibility(showLunar ? View.VISIBLE : View.GONE);
		type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// This is read before mIsLunar flips, so the millis come from the old calendar's
				// values and showDate redisplays the same day in the new one.
				long current = getSolarMillis();
				mIsLunar = checkedId == R.id.common_date_lunar;
				showDate(current);
			}
		});
		mDialog.findViewById(R.id.common_date_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.confirmListener(getSolarMillis());
				}
			}
		});
		mDialog.findViewById(R.id.common_date_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hiddenDialog();
			}
		});
		// Only -1 means today; any other value, including 0, is taken as a real instant.
		showDate(millis == -1 ? System.currentTimeMillis() : millis);
		mDialog.show();
	}

	/**
	 * The picker year is shifted by TimeUtil.LUNAR_YEAR_OFFSET into ICU's extended year and the
	 * month is made 0-based. Because IS_LEAP_MONTH is fixed at 0, a leap month can never be
	 * chosen.
	 */
	private static ChineseCalendar lunar(int year, int month, int day) {
		ChineseCalendar cc = new ChineseCalendar();
		cc.clear();
		cc.set(ChineseCalendar.EXTENDED_YEAR, year + TimeUtil.LUNAR_YEAR_OFFSET);
		cc.set(ChineseCalendar.MONTH, month - 1);
		cc.set(ChineseCalendar.IS_LEAP_MONTH, 0);
		cc.set(ChineseCalendar.DAY_OF_MONTH, day);
		return cc;
	}

	private static Calendar solar(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// clear() resets the time of day, so the result is local midnight of that day rather than
		// carrying the present clock time.
		cal.clear();
		cal.set(year, month - 1, day);
		return cal;
	}

	private void showDate(long millis) {
		int year, month, day;
		if (mIsLunar) {
			ChineseCalendar cc = new ChineseCalendar();
			cc.setTimeInMillis(millis);
			year = cc.get(ChineseCalendar.EXTENDED_YEAR) - TimeUtil.LUNAR_YEAR_OFFSET;
			month = cc.get(ChineseCalendar.MONTH) + 1;
			day = cc.get(ChineseCalendar.DAY_OF_MONTH);
		} else {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(millis);
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH) + 1;
			day = cal.get(Calendar.DAY_OF_MONTH);
		}
		mMonth.setDisplayedValues(mIsLunar ? mLunarMonths : null);
		mYear.setValue(year);
		mMonth.setValue(month);
		// This must run before the day is set, because setValue adjusts a value outside the
		// picker's current range; a day of 31 could not be shown while the range from the previous
		// month still ended at 30.
		updateDays();
		mDay.setValue(day);
	}

	private void updateDays() {
		// The month's actual length is taken from day 1 of the picked year and month; in lunar
		// mode it is 29 or 30.
		int max = mIsLunar ? lunar(mYear.getValue(), mMonth.getValue(), 1).getActualMaximum(ChineseCalendar.DAY_OF_MONTH)
				: solar(mYear.getValue(), mMonth.getValue(), 1).getActualMaximum(Calendar.DAY_OF_MONTH);
		// The names array is detached before the range changes, so the range never changes while
		// an array sized for another range is attached; the lunar day names are put back
		// afterwards.
		mDay.setDisplayedValues(null);
		mDay.setMinValue(1);
		mDay.setMaxValue(max);
		if (mIsLunar) {
			mDay.setDisplayedValues(mLunarDays);
		}
	}

	/**
	 * Both branches give local-midnight millis of the picked day; in lunar mode ICU converts the
	 * lunar date to that solar instant.
	 */
	private long getSolarMillis() {
		return mIsLunar ? lunar(mYear.getValue(), mMonth.getValue(), mDay.getValue()).getTimeInMillis()
				: solar(mYear.getValue(), mMonth.getValue(), mDay.getValue()).getTimeInMillis();
	}

	/** Year, 1-based month and day in the chosen calendar. */
	public int[] getChoiceDate() {
		return new int[] { mYear.getValue(), mMonth.getValue(), mDay.getValue() };
	}

	public boolean getIsLunar() {
		return mIsLunar;
	}

	public void hiddenDialog() {
		mDialog.dismiss();
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		mListener = listener;
	}

	public interface OnConfirmListener {
		void confirmListener(long millis);
	}
}
