/*
 * Renders wallet history entries as list rows, picking title, amount text, border colour and
 * status line by each entry's process type. The adapter keeps the list it is given rather than a
 * copy. So addToDataSrc and clearDataSource change the caller's list, and the caller must then
 * call notifyDataSetChanged. Inflated rows keep their looked-up views in a ViewHolder stored as
 * the view tag, so recycled rows skip the lookups.
 */
package com.zenvovik.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvovik.android.R;
import com.zenvovik.android.util.HistoryVO;

import java.util.ArrayList;

class HistoryListAdapter extends BaseAdapter {

	ArrayList<HistoryVO> historyList;
	Context mContext;

	public HistoryListAdapter(ArrayList<HistoryVO> historyList, Context context) {
		super();
		this.historyList = historyList;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, but the other methods read the list directly, so they
		// need it non-null.
		return (historyList == null) ? 0 : historyList.size();
	}

	@Override
	public Object getItem(int position) {
		return historyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift whenever the list is cleared or extended.
		return position;
	}

	public void addToDataSrc(ArrayList<HistoryVO> arrayList) {
		historyList.addAll(arrayList);
	}

	public void clearDataSource() {
		historyList.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView=  LayoutInflater.from(mContext).inflate(
					R.layout.wallet_item_history, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title_history_wallet);
			holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg_history_wallet);
			
			//typeface
			Typeface typeface = Typeface.createFromAsset(mContext.getAssets() , "Rupee_Foradian.ttf");
			
			// Only the amount and status views get the asset font, so the backtick prefixes set
			// below are drawn with that font's glyph.
			holder.history_cr_dr=(TextView)convertView.findViewById(R.id.tv_history_cr_dr);
			holder.history_cr_dr.setTypeface(typeface, Typeface.NORMAL);
			holder.history_status=(TextView)convertView.findViewById(R.id.tv_history_status);
			holder.history_status.setTypeface(typeface, Typeface.NORMAL);
			holder.history_date=(TextView)convertView.findViewById(R.id.tv_history_date);
		} else {
			// Recycled rows already carry the holder stored by the setTag call at the end of an
			// earlier getView.
			holder=(ViewHolder)convertView.getTag();
		}
		
		HistoryVO history=historyList.get(position);
		
		// The process comparison ignores case and needs getProcess to be non-null. Recharge rows
		// use app_name as the result: "success" in any case gives a green border, anything else
		// red.
		if(history.getProcess().equalsIgnoreCase("recharge")){
			if("SUCCESS".equalsIgnoreCase(history.getApp_name())){
				holder.history_cr_dr.setBackgroundResource(R.drawable.greenborder);
			}else{
				holder.history_cr_dr.setBackgroundResource(R.drawable.redborder);
			}
			holder.tv_title.setText(history.getNumber());
			holder.tv_msg.setText(history.getMsg());
			holder.history_cr_dr.setText("`"+ history.getAmount());
			holder.history_status.setText("Status: "+history.getApp_name());
		}else if(history.getProcess().equalsIgnoreCase("dynamic")){
			holder.tv_title.setText(history.getApp_name());			
			holder.history_cr_dr.setText("` "+ history.getValue());
			if(history.getNumber().equalsIgnoreCase("credit")){
				holder.history_cr_dr.setBackgroundResource(R.drawable.redborder);
			}else{
				holder.history_cr_dr.setBackgroundResource(R.drawable.greenborder);
			}		
			holder.tv_msg.setText(history.getMsg());
			holder.history_status.setText("Total wallet ` "+ history.getAmount());
		}else{
			holder.tv_title.setText(history.getApp_name());
			holder.tv_msg.setText(history.getMsg());
			holder.history_cr_dr.setText("` "+ history.getValue());
			holder.history_cr_dr.setBackgroundResource(R.drawable.redborder);		
			holder.history_status.setText("Total wallet ` "+ history.getAmount());
		}
		
		holder.history_date.setText(history.getCreated_at());
		convertView.setTag(holder);
		return convertView;
	}
}
