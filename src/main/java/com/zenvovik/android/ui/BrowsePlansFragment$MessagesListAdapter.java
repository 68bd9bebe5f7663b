package com.zenvovik.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvovik.android.R;
import com.zenvovik.android.util.RechargePlanVO;

import java.util.ArrayList;

class BrowsePlansFragment$MessagesListAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<RechargePlanVO> plans;

    public BrowsePlansFragment$MessagesListAdapter(ArrayList<RechargePlanVO> messages, Context context) {
        this.plans = messages;
        this.mContext = context;
    }

    public int getCount() {
        return this.plans == null ? 0 : this.plans.size();
    }

    public Object getItem(int position) {
        return this.plans.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        BrowsePlansFragment$ViewHolder holder;
        if (convertView == null) {
            holder = new BrowsePlansFragment$ViewHolder();
            Typeface tf = Typeface.createFromAsset(this.mContext.getAssets(), "Rupee_Foradian.ttf");
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_view_plans, null);
            holder.talktime = (TextView) convertView.findViewById(R.id.tvTalktime);
            holder.talktime.setTypeface(tf, 0);
            holder.validity = (TextView) convertView.findViewById(R.id.tvValidity);
            holder.price = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.price.setTypeface(tf, 1);
            holder.desc = (TextView) convertView.findViewById(R.id.tvDescription);
        } else {
            holder = (BrowsePlansFragment$ViewHolder) convertView.getTag();
        }
        RechargePlanVO plan = this.plans.get(position);
        holder.talktime.setText(plan.getTalktime());
        holder.validity.setText(plan.getValidity());
        holder.price.setText(plan.getPrice());
        holder.desc.setText(plan.getBenefit());
        convertView.setTag(holder);
        return convertView;
    }
}
