/*
 * Holds one history row's text views so recycled rows skip lookups.
 */
package com.zenvovik.android.ui;

import android.widget.TextView;

class ViewHolder {
	TextView tv_title;
	TextView tv_msg;
	TextView history_status;
	TextView history_date;
	TextView history_cr_dr;
}
