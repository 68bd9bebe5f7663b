/*
 * Holds one message with the same fields that DBAdapter.insertMessage writes: id, type, title,
 * body, two button labels, link, time and an add-params number. Nothing here reads the database,
 * so callers copy values in through the setters.
 */
package com.zenvovik.android.util;

public class MessageVO {

	public int _id = 0;
	public String type = "";
	public String title = "";
	public String message = "";
	public String button1 = "";
	public String button2 = "";
	public String link = "";
	/**
	 * DBAdapter stores this column as System.currentTimeMillis, so a value copied from it is in
	 * milliseconds.
	 */
	public long datetime = 0l;
	public int addParams = 0;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getButton1() {
		return button1;
	}

	public void setButton1(String button1) {
		this.button1 = button1;
	}

	public String getButton2() {
		return button2;
	}

	public void setButton2(String button2) {
		this.button2 = button2;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public int getAddParams() {
		return addParams;
	}

	public void setAddParams(int addParams) {
		this.addParams = addParams;
	}
}
