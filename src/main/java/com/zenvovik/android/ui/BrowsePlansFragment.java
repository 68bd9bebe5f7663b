package com.zenvovik.android.ui;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvovik.android.R;
import com.zenvovik.android.network.Controller;
import com.zenvovik.android.network.Response;
import com.zenvovik.android.util.PrefHelper;
import com.zenvovik.android.util.RechargePlanVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Lists recharge plans in one section; tapping a plan returns part of its price to the calling
 * activity and closes it.
 */
public class BrowsePlansFragment extends Fragment implements AdapterView.OnItemClickListener {
    public static final int FRAGMENT_2G = 3;
    public static final int FRAGMENT_3G = 4;
    public static final int FRAGMENT_ISD = 7;
    public static final int FRAGMENT_LOCAL = 5;
    public static final int FRAGMENT_OTHER = 8;
    public static final int FRAGMENT_SMS = 2;
    public static final int FRAGMENT_STD = 6;
    public static final int FRAGMENT_TOPUP = 1;
    PlansListAdapter plansAdapter;
    String mobile;
    int pre_post;
    ProgressDialog progress;
    TextView tvNoMessages;
    private ListView listview;
    private final ResponseHandler handler = new ResponseHandler(this);
    private ArrayList<RechargePlanVO> plansArrayList = new ArrayList<>();

    /**
     * The section index is read back in onCreateView; section 0 may reuse a plan list passed in
     * the activity's intent.
     */
    public static BrowsePlansFragment newInstance(int section) {
        BrowsePlansFragment f = new BrowsePlansFragment();
        Bundle b = new Bundle();
        b.putInt("section", section);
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
        int section = getArguments().getInt("section");
        // Section 0 shows the intent's "plan_list" when it is non-empty and fetches only
        // otherwise. Other sections always fetch. The request passes section + 1, so section 0
        // asks for 1 and section 2 asks for 3.
        if (section == 0) {
            this.plansArrayList = getActivity().getIntent().getParcelableArrayListExtra("plan_list");
            if (this.plansArrayList == null || this.plansArrayList.size() <= 0) {
                // The list may be null here; the adapter counts a null list as zero rows until the
                // response replaces it.
                this.plansAdapter = new PlansListAdapter(this.plansArrayList, getActivity());
                this.listview.setAdapter(this.plansAdapter);
                new Controller().getOpFromNum(this.handler, this.mobile, this.pre_post, section + 1);
            } else {
                this.plansAdapter = new PlansListAdapter(this.plansArrayList, getActivity());
                this.listview.setAdapter(this.plansAdapter);
            }
        } else {
            this.plansAdapter = new PlansListAdapter(this.plansArrayList, getActivity());
            this.listview.setAdapter(this.plansAdapter);
            new Controller().getOpFromNum(this.handler, this.mobile, this.pre_post, section + 1);
        }
        return v;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The price is split on spaces and only the second token is returned, so "X 199" gives
        // "199". With no space or an empty price, the activity finishes without a result being set
        // here.
        String price = ((RechargePlanVO) parent.getAdapter().getItem(position)).getPrice();
        if (!TextUtils.isEmpty(price)) {
            String[] arr = price.split(" ");
            if (arr != null && arr.length > 1) {
                Intent data = new Intent();
                data.putExtra("price", arr[1]);
                getActivity().setResult(Activity.RESULT_OK, data);
            }
        }
        getActivity().finish();
    }

    void showProgress() {
        // The dialog cannot be cancelled, so it stays until dismissProgress runs.
        this.progress = ProgressDialog.show(getActivity(), null, "Please wait...");
        this.progress.setCancelable(false);
    }

    void dismissProgress() {
        // Clearing the reference makes repeated calls no-ops.
        if (this.progress != null) {
            this.progress.dismiss();
            this.progress = null;
        }
    }

    static class PlansListAdapter extends BaseAdapter {
        Context mContext;
        ArrayList<RechargePlanVO> plans;

        public PlansListAdapter(ArrayList<RechargePlanVO> plans, Context context) {
            this.plans = plans;
            this.mContext = context;
        }

        public int getCount() {
            // getItem and getView do not check for null; they rely on this count being zero.
            return this.plans == null ? 0 : this.plans.size();
        }

        public Object getItem(int position) {
            return this.plans.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // The font is loaded only when a new row is inflated; recycled rows keep the
                // typeface already set.
                Typeface tf = Typeface.createFromAsset(this.mContext.getAssets(), "Rupee_Foradian.ttf");
                convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_view_plans, null);
                holder.talktime = (TextView) convertView.findViewById(R.id.tvTalktime);
                holder.talktime.setTypeface(tf, Typeface.NORMAL);
                holder.validity = (TextView) convertView.findViewById(R.id.tvValidity);
                holder.price = (TextView) convertView.findViewById(R.id.tvPrice);
                holder.price.setTypeface(tf, Typeface.BOLD);
                holder.desc = (TextView) convertView.findViewById(R.id.tvDescription);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RechargePlanVO plan = this.plans.get(position);
            holder.talktime.setText(plan.getTalktime());
            holder.validity.setText(plan.getValidity());
            holder.price.setText(plan.getPrice());
            holder.desc.setText(plan.getBenefit());
            // The holder is stored on every bind so a recycled row always carries one for getTag.
            convertView.setTag(holder);
            return convertView;
        }
    }

    /**
     * Holds the fragment weakly so pending messages do not keep it alive; messages that arrive
     * after it is collected are dropped.
     */
    static class ResponseHandler extends Handler {
        private final WeakReference<BrowsePlansFragment> mFragment;

        public ResponseHandler(BrowsePlansFragment fragment) {
            this.mFragment = new WeakReference<>(fragment);
        }

        public void handleMessage(Message msg) {
            BrowsePlansFragment fragment = this.mFragment.get();
            if (fragment != null) {
                super.handleMessage(msg);
                int action = msg.what;
                Response response = (Response) msg.obj;
                // Any progress dialog is closed before branching, whatever the outcome.
                fragment.dismissProgress();
                switch (action) {
                    case GET_OP_FROM_NUM:
                        // An error message or a non-200 HTTP status shows the failure text. An
                        // HTTP 200 whose body status is not 200 returns without changing the view.
                        if (TextUtils.isEmpty(response.errorMessage)) {
                            if (200 != response.httpStatus) {
                                fragment.tvNoMessages.setVisibility(View.VISIBLE);
                                fragment.tvNoMessages.setText("Unable to get recharge plans. Please try again");
                                return;
                            } else if (200 == response.status) {
                                PrefHelper prefHelper = new PrefHelper(MainApplication.applicationContext);
                                prefHelper.setBoolean("isverify", response.verifystatus);
                                // The token is stored only when it is non-empty and not "false".
                                if (!(TextUtils.isEmpty(response.authtoken) || response.authtoken.equalsIgnoreCase("false"))) {
                                    prefHelper.setString("authtoken", response.authtoken);
                                }
                                if (response.planList == null || response.planList.size() <= 0) {
                                    // The text shown is whatever the layout already holds; it is
                                    // not set here.
                                    fragment.tvNoMessages.setVisibility(View.VISIBLE);
                                    return;
                                }
                                // Swaps the adapter's list directly and redraws.
                                fragment.plansAdapter.plans = response.planList;
                                fragment.plansAdapter.notifyDataSetChanged();
                                fragment.tvNoMessages.setVisibility(View.GONE);
                                return;
                            } else {
                                return;
                            }
                        }
                        fragment.tvNoMessages.setVisibility(View.VISIBLE);
                        fragment.tvNoMessages.setText("Unable to get recharge plans. Please try again");
                        return;
                    default:
                        return;
                }
            }
        }
    }

    static class ViewHolder {
        TextView desc;
        TextView price;
        TextView talktime;
        TextView validity;
    }
}
