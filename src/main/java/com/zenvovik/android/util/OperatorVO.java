/*
 * Plain key and value string pair; both start empty.
 */
package com.zenvovik.android.util;

public class OperatorVO {

	public String key = "";
	public String value = "";

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
