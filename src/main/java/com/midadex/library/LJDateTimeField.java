/*
 * An EditText that holds a Date and shows it through a SimpleDateFormat. One of initDateOnly,
 * initTimeOnly or setFormat must run before setDateTime or updateText, because df starts null.
 */
package com.midadex.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LJDateTimeField extends EditText {

	SimpleDateFormat df;
	Date date = new Date();
	String format;
	/**
	 * Only stored and returned here; it defaults to 0.
	 */
	int iChangedCommand = 0;
	
	public LJDateTimeField(Context context) {
		super(context);
	}
	
	public LJDateTimeField(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LJDateTimeField(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void initDateOnly() {
		df = new SimpleDateFormat("yyyy/MM/dd");
		format = "yyyy/MM/dd";
	}
	
	public void initTimeOnly(boolean bIs24HourFormat) {
		// In the 12-hour pattern, 13:05:09 shows as 01:05:09 followed by the locale's PM marker.
		if (!bIs24HourFormat)
			format = "hh:mm:ss aa";
		else
			format = "HH:mm:ss";

		df = new SimpleDateFormat(format);
	}
	
	public void setDateTime(int iYear, int iMonth, int iDay, int iHour, int iMinute, int iSecond) {
		Calendar calendar = Calendar.getInstance();
		// The month goes straight to Calendar, so it is zero-based (0 is January). Milliseconds
		// are not set, so they keep the current time's value.
		calendar.set(iYear, iMonth, iDay, iHour, iMinute, iSecond);
		date = calendar.getTime();
		updateText();
	}
	
	public int getChangeCommand() {
		return iChangedCommand;
	}
	public void setChangedCommand(int _iCommand) {
		iChangedCommand = _iCommand;
	}
	public Date getDateTime() {
		return date;
	}
	
	public void setFormat(String _format) {
		format = _format;
		df = new SimpleDateFormat(format);
		updateText();
	}
	public String getFormat() {
		return format;
	}

	public void updateText() {
		setText(df.format(date));
	}
}
