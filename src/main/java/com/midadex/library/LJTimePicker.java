/*
 * Builds a horizontal time picker from hour, minute, second and AM/PM NumberPickers with colon
 * dividers between the number columns. Callers read and write hours in 24-hour form. In 12-hour
 * mode setCurrentHour converts to 1-12 and selects AM or PM, and getCurrentHour converts back
 * using the tracked bIsAm flag. setIs24HourView switches the hour range and AM/PM visibility, and
 * the show methods hide single columns.
 */
package com.midadex.library;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.DateFormatSymbols;

class LJTimePicker extends LinearLayout
{
	//Format an integer to a 00 time format.
	private class TwoDigitsFormatter implements NumberPicker.Formatter 
	{
        public String format(int value) 
        {
            // Pads to two digits, e.g. 5 shows as "05".
            return String.format("%02d", value);
        }
	}

	public LJTimePicker(Context context)
	{
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	
		//Hours
		hourSpinner = new NumberPicker(context);
		hourSpinner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		hourSpinner.setMinValue(0);
		hourSpinner.setMaxValue(23);
		hourSpinner.setFormatter(new TwoDigitsFormatter());
		hourSpinner.setGravity(Gravity.CENTER_VERTICAL);
		
		//Minutes
		minuteSpinner = new NumberPicker(context);
		minuteSpinner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		minuteSpinner.setMinValue(0);
		minuteSpinner.setMaxValue(59);
		minuteSpinner.setFormatter(new TwoDigitsFormatter());
		minuteSpinner.setGravity(Gravity.CENTER_VERTICAL);
		
		//Seconds
		secondSpinner = new NumberPicker(context);
		secondSpinner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		secondSpinner.setMinValue(0);
		secondSpinner.setMaxValue(59);
		secondSpinner.setFormatter(new TwoDigitsFormatter());
		secondSpinner.setGravity(Gravity.CENTER_VERTICAL);
		
		//Am/Pm
		amPmSpinner = new NumberPicker(context);
		amPmSpinner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		amPmSpinner.setMinValue(0);
		amPmSpinner.setMaxValue(1);
		// Labels come from the default locale's AM/PM symbols; index 0 is AM and 1 is PM, matching
		// the values setAm writes.
		DateFormatSymbols myDateFormatSymbols = new DateFormatSymbols();
		amPmStrings = myDateFormatSymbols.getAmPmStrings();
		amPmSpinner.setDisplayedValues(amPmStrings);
		
		amPmSpinner.setGravity(Gravity.CENTER_VERTICAL);
		// Keeps bIsAm in step when the user spins this column, since convertFromAmPm reads the
		// flag, not the spinner.
		amPmSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() 
		{
            @Override
            public void onValueChange(NumberPicker amPmSpinner, int iOldVal, int iNewVal)
            {
                //Track whether AM or PM is selected
            	if (iNewVal == 0)
            	{
            		bIsAm = true;
            	}
            	else
            	{
            		bIsAm = false;
            	}
            }
		});
		
		//Time component setup
		hourMinDivider = new TextView(context);
		hourMinDivider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		hourMinDivider.setGravity(Gravity.CENTER_VERTICAL);
		hourMinDivider.setText(":");
		
		// Shared by minutes and seconds: showMinutes and showSeconds both toggle it, so hiding
		// either column hides this divider.
		minSecDivider = new TextView(context);
		minSecDivider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		minSecDivider.setGravity(Gravity.CENTER_VERTICAL);
		minSecDivider.setText(":");
		
		this.addView(hourSpinner);
		this.addView(hourMinDivider);
		this.addView(minuteSpinner);
		this.addView(minSecDivider);
		this.addView(secondSpinner);
		
		this.addView(amPmSpinner);
	}

	/**
	 * Sets the hour range to 0-23 or 1-12 and shows AM/PM only in 12-hour mode; call it before
	 * setCurrentHour, which picks its conversion from this mode.
	 */
	public void setIs24HourView(boolean bEnable)
	{
		if (bEnable)
		{
			hourSpinner.setMinValue(0);
    		hourSpinner.setMaxValue(23);
		}
		else
		{
			hourSpinner.setMinValue(1);
    		hourSpinner.setMaxValue(12);
		}
		
		showAmPM(!bEnable);
		
		b24HourView = bEnable;
	}
	
	/**
	 * Maps a 24-hour value to the 12-hour clock and selects AM or PM: 0 gives 12 AM, 12 gives 12
	 * PM, 13 gives 1 PM.
	 */
	public int convertToAmPm(int iHour)
	{
		if (iHour < 12)
		{
			setAm(true);
		}
		else
		{
			setAm(false);
		}
		
		if (iHour == 0 || iHour == 12)
		{
			//Midnight and noon are always 12:00. Can't be 00:00AM or 00:00PM.
			return 12;
		}
		
		return iHour % 12; 
	}
	
	/**
	 * Inverse of convertToAmPm using bIsAm: 12 AM gives 0, 5 AM stays 5, 12 PM stays 12, 5 PM
	 * gives 17.
	 */
	public int convertFromAmPm(int iHour)
	{
		int iRetHour = iHour;
		
		if (bIsAm)
		{
			if (iHour == 12)
			{
				iRetHour = 0;
			}
		}
		else
		{
			if (iHour == 12)
			{
				iRetHour = 12;
			}
			else
			{
				iRetHour = iHour + 12;
			}
		}
		
		return iRetHour;
	}
	
	public boolean is24HourView()
	{
		return b24HourView;
	}

	private void setAm(boolean _bIsAm)
	{
		bIsAm = _bIsAm;
		if (_bIsAm)
		{
			amPmSpinner.setValue(0);
		}
		else 
		{
			amPmSpinner.setValue(1);
		}
	}

	public int getCurrentHour()
	{
		//The spinner may not have been updated with the current value yet
		clearFocus();
		
		int iRetHour = hourSpinner.getValue();
		if (is24HourView())
		{
			return iRetHour;
		}
		else
		{
			// In 12-hour mode the spinner holds 1-12, so the AM/PM flag is needed to rebuild the
			// 24-hour value.
			return convertFromAmPm(iRetHour);
		}
		
	}

	public int getCurrentMinute()
	{
		//The spinner may not have been updated with the current value yet
		clearFocus();
		return minuteSpinner.getValue();		
	}

	public int getCurrentSecond()
	{
		//The spinner may not have been updated with the current value yet
		clearFocus();
		return secondSpinner.getValue();		
	}
	
	public void setCurrentHour(int iHour)
	{
		if (is24HourView())
		{
			hourSpinner.setValue(iHour);
		}
		else
		{
			// Converting also moves the AM/PM spinner, so hour and half of day stay consistent.
			hourSpinner.setValue(convertToAmPm(iHour));
		}
	}

	public void setCurrentMinute(int iMinute)
	{
		minuteSpinner.setValue(iMinute);
	}

	public void setCurrentSecond(int iSecond)
	{
		secondSpinner.setValue(iSecond);
	}
	
	/**
	 * Hides or shows the hour column together with the divider after it.
	 */
	public void showHours(boolean bVisible)
	{
		if (bVisible)
		{
			hourMinDivider.setVisibility(VISIBLE);
			hourSpinner.setVisibility(VISIBLE);
		}
		else
		{
			hourMinDivider.setVisibility(GONE);
			hourSpinner.setVisibility(GONE);
		}
	}

	public void showMinutes(boolean bVisible)
	{
		if (bVisible)
		{
			minSecDivider.setVisibility(VISIBLE);
			minuteSpinner.setVisibility(VISIBLE);
		}
		else
		{
			minSecDivider.setVisibility(GONE);
			minuteSpinner.setVisibility(GONE);
		}	
	}

	public void showSeconds(boolean bVisible)
	{
		if (bVisible)
		{
			minSecDivider.setVisibility(VISIBLE);
			secondSpinner.setVisibility(VISIBLE);
		}
		else
		{
			minSecDivider.setVisibility(GONE);
			secondSpinner.setVisibility(GONE);;
		}		
	}

	public void showAmPM(boolean bVisible)
	{
		if (bVisible)
		{
			amPmSpinner.setVisibility(VISIBLE);
		}
		else
		{
			amPmSpinner.setVisibility(GONE);
		}	
	}	
    
	private NumberPicker hourSpinner;
	private NumberPicker minuteSpinner;
	private NumberPicker secondSpinner;
	private NumberPicker amPmSpinner;
	
	private TextView hourMinDivider;
	private TextView minSecDivider;
	
	private String amPmStrings[];
	
	/**
	 * Read by getCurrentHour and setCurrentHour to decide whether to convert; only setIs24HourView
	 * changes it.
	 */
	private boolean b24HourView = false;
    /**
     * Half of the day the 12-hour value refers to; set by setAm and by the AM/PM spinner listener.
     */
    private boolean bIsAm = true;
}
