/*
 * Plain holder for one result row's name, city and amount text, with a highlight flag; the strings
 * start empty and the flag false.
 */
package com.zenvovik.android.util;

public class DBResultVO {

	public String name = "";
	public String city = "";
	public String amt = "";
	public boolean highLight = false;

	public void setName(String name) {
		this.name = name;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public void setHighLight(boolean highLight) {
		this.highLight = highLight;
	}
}
