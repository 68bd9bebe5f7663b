/*
 * Holds one history entry's text fields and its creation time. The time is set in seconds and
 * stored in milliseconds. getCreated_at returns it as text with the day, short month name,
 * two-digit year and 12-hour time with AM/PM.
 */
package com.zenvovik.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HistoryVO {

	public String user_id = "";
	public String process = "";
	public String value = "";
	public String amount = "";
	public String msg = "";
	public String app_name = "";
	public String number = "";
	public String provider = "";
	public long created_at = 0l;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getCreated_at() {
		return getFormattedDate(created_at);
	}

	public void setCreated_at(long created_at) {
		// Converts seconds to the milliseconds that Date expects, so 1500 becomes 1500000.
		this.created_at = created_at*1000l;
	}

	public String getFormattedDate(long long_time){
		String date = "";
		try{
			// Uses the device's default time zone, and English month names whatever the device
			// language is.
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy hh:mm a", Locale.ENGLISH);
			date = sdf.format(new Date(long_time));
		}catch(Exception e){
			e.printStackTrace();
		}
		return date;
	}
}
