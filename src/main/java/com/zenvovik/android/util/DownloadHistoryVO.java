/*
 * Value object pairing an app name with a timestamp. The time setter takes seconds and stores
 * milliseconds, and the getter returns that instant as an English-formatted string.
 */
package com.zenvovik.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DownloadHistoryVO {

	public String appName ="";
    public long time = 0l;

	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getTime() {
		return getFormattedDate(time);
	}

	public void setTime(long time) {
		// Seconds are converted to milliseconds, the unit java.util.Date expects: 1500 becomes
		// 1500000.
		this.time = time*1000l;
	}
	public String getFormattedDate(long long_time){
		String date = "";
		try{
			// The pattern gives a two-digit day, an English month abbreviation, a two-digit year
			// and 12-hour time with an AM/PM marker, in the default time zone; on any exception
			// the empty string is returned.
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy hh:mm a", Locale.ENGLISH);
			date = sdf.format(new Date(long_time));
		}catch(Exception e){
			e.printStackTrace();
		}
		return date;
	}
}
