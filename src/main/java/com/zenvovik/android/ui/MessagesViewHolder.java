/*
 * Holds the three text views of one message row so reused rows skip findViewById.
 */
package com.zenvovik.android.ui;

import android.widget.TextView;

class MessagesViewHolder {
	TextView message_title, message, message_date_time;
}
