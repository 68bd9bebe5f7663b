/*
 * Binds MessageVO items to list rows showing the title, the body and a formatted timestamp. It
 * reads straight from the list it was given, so the owner's changes show after
 * notifyDataSetChanged. Row views are reused by keeping a MessagesViewHolder in each view's tag.
 */
package com.zenvovik.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvovik.android.R;
import com.zenvovik.android.util.MessageVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

class MessagesListAdapter extends BaseAdapter {
	
	ArrayList<MessageVO> messageList;
	Context mContext;

	public MessagesListAdapter(ArrayList<MessageVO> messageArrayList, Context mContext) {
		this.messageList = messageArrayList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return (messageList == null) ? 0 : messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when earlier items are removed.
		return position;
	}

	public void clearDataSource() {
		messageList.clear();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MessagesViewHolder holder = null;

		if (view == null) {
			holder = new MessagesViewHolder();

			view = LayoutInflater.from(mContext).inflate(R.layout.messages_list_row, null);
			holder.message_title = (TextView) view.findViewById(R.id.message_title);
			holder.message = (TextView) view.findViewById(R.id.message);
			holder.message_date_time = (TextView) view.findViewById(R.id.message_date_time);
			
		} else {
			holder = (MessagesViewHolder) view.getTag();
		}

		MessageVO message = (MessageVO) messageList.get(position);

		holder.message_title.setText(message.getTitle());
		holder.message.setText(message.getMessage());
		holder.message_date_time.setText(getFormattedDate(message.getDatetime()));

		// The holder is set as the tag on every bind, so a recycled view always carries one for
		// the else branch above.
		view.setTag(holder);
		return view;
	}

	/**
	 * Takes milliseconds since the epoch and formats them as day, short English month, two-digit
	 * year and 12-hour time with AM/PM, in the device time zone. Any exception yields an empty
	 * string.
	 */
	public String getFormattedDate(long datetime) {
		String dateStr = "";

		try {

			Date date = new Date(datetime);

			SimpleDateFormat payoutFormat = new SimpleDateFormat("dd MMM yy hh:mm a", Locale.ENGLISH);
			dateStr = payoutFormat.format(date);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return dateStr;
	}

}
