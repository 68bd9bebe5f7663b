/*
 * Holds one item's label, icon resource id and unread count. The two-argument constructor starts
 * the count at zero, and only the count can be changed afterwards.
 */
package com.zenvovik.android.ui;

public class DrawerItem {

	String itemName;
	int iconResId;
	int unreadMsg;

	public DrawerItem(String itemName, int iconResId) {
		this(itemName, iconResId, 0);
	}

	public DrawerItem(String itemName, int iconResId, int unreadMsg) {
		this.itemName = itemName;
		this.iconResId = iconResId;
		this.unreadMsg = unreadMsg;
	}

	public String getItemName() {
		return itemName;
	}

	public int getUnreadMsg() {
		return unreadMsg;
	}

	public void setUnreadMsg(int unreadMsg) {
		this.unreadMsg = unreadMsg;
	}
}
