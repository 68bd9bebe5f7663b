/*
 * Holds a message, reward and "top" text, plus start and end times. The time setters take seconds
 * and store milliseconds, and the getters return them as English-formatted strings.
 */
package com.zenvovik.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NextContestVo {

	String msg="",reward="";
	String top="";
	long starttime=0l,endtime=0l;

	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getReward() {
		return reward;
	}
	public void setReward(String reward) {
		this.reward = reward;
	}
	public String getTop() {
		return top;
	}
	public void setTop(String top) {
		this.top = top;
	}
	public String getStarttime() {
		return getFormattedDate(starttime);
	}
	public void setStarttime(long starttime) {
		// Because starttime is a long, the multiplication is done in long: 1200 seconds becomes
		// 1200000 ms.
		this.starttime = starttime*1000;
	}
	public String getEndtime() {
		return getFormattedDate(endtime);
	}
	public void setEndtime(long endtime) {
		this.endtime = endtime*1000;
	}
	/**
	 * Same pattern as the start and end getters: two-digit day, English month, two-digit year,
	 * 12-hour time, default time zone; returns the empty string if formatting throws.
	 */
	public String getFormattedDate(long long_time){
		String date = "";
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy hh:mm a", Locale.ENGLISH);
			date = sdf.format(new Date(long_time));
		}catch(Exception e){
			e.printStackTrace();
		}
		return date;
	}
}
