package com.zenvovik.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvovik.android.R;
import com.zenvovik.android.network.Controller;
import com.zenvovik.android.util.RechargePlanVO;

import java.util.ArrayList;

public class BrowsePlansFragment extends Fragment implements AdapterView.OnItemClickListener {
    public static final int FRAGMENT_2G = 3;
    public static final int FRAGMENT_3G = 4;
    public static final int FRAGMENT_ISD = 7;
    public static final int FRAGMENT_LOCAL = 5;
    public static final int FRAGMENT_OTHER = 8;
    public static final int FRAGMENT_SMS = 2;
    public static final int FRAGMENT_STD = 6;
    public static final int FRAGMENT_TOPUP = 1;
    BrowsePlansFragment$MessagesListAdapter messagesAdapter;
    String mobile;
    int pre_post;
    ProgressDialog progress;
    TextView tvNoMessages;
    private ListView listview;
    private final BrowsePlansFragment$ResponseHandler handler = new BrowsePlansFragment$ResponseHandler(this);
    private ArrayList<RechargePlanVO> plansArrayList = new ArrayList<>();

    public static BrowsePlansFragment newInstance(int i) {
        BrowsePlansFragment f = new BrowsePlansFragment();
        Bundle b = new Bundle();
        b.putInt("section", i);
        f.setArguments(b);
        f.setHasOptionsMenu(true);
        return f;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_plans, null);
        this.tvNoMessages = (TextView) v.findViewById(R.id.tvNoMessages);
        this.listview = (ListView) v.findViewById(R.id.listview);
        this.listview.setOnItemClickListener(this);
        this.mobile = getActivity().getIntent().getStringExtra("mobile");
        this.pre_post = getActivity().getIntent().getIntExtra("pre_post", 0);
        int i = getArguments().getInt("section");
        if (i == 0) {
            this.plansArrayList = getActivity().getIntent().getParcelableArrayListExtra("plan_list");
            if (this.plansArrayList == null || this.plansArrayList.size() <= 0) {
                this.messagesAdapter = new BrowsePlansFragment$MessagesListAdapter(this.plansArrayList, getActivity());
                this.listview.setAdapter(this.messagesAdapter);
                new Controller().getOpFromNum(this.handler, this.mobile, this.pre_post, i + 1);
            } else {
                this.messagesAdapter = new BrowsePlansFragment$MessagesListAdapter(this.plansArrayList, getActivity());
                this.listview.setAdapter(this.messagesAdapter);
            }
        } else {
            this.messagesAdapter = new BrowsePlansFragment$MessagesListAdapter(this.plansArrayList, getActivity());
            this.listview.setAdapter(this.messagesAdapter);
            new Controller().getOpFromNum(this.handler, this.mobile, this.pre_post, i + 1);
        }
        return v;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String price = ((RechargePlanVO) parent.getAdapter().getItem(position)).getPrice();
        if (!TextUtils.isEmpty(price)) {
            String[] arr = price.split(" ");
            if (arr != null && arr.length > 1) {
                String p = arr[1];
                Intent data = new Intent();
                data.putExtra("price", p);
                getActivity().setResult(-1, data);
            }
        }
        getActivity().finish();
    }

    void showProgress() {
        this.progress = ProgressDialog.show(getActivity(), null, "Please wait...");
        this.progress.setCancelable(false);
    }

    void dismissProgress() {
        if (this.progress != null) {
            this.progress.dismiss();
            this.progress = null;
        }
    }
}
