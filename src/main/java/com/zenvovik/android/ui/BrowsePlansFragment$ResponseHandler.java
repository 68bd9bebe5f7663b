package com.zenvovik.android.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvovik.android.network.Response;
import com.zenvovik.android.util.PrefHelper;

import java.lang.ref.WeakReference;

class BrowsePlansFragment$ResponseHandler extends Handler {
    private final WeakReference<BrowsePlansFragment> mFragment;

    public BrowsePlansFragment$ResponseHandler(BrowsePlansFragment fragment) {
        this.mFragment = new WeakReference<>(fragment);
    }

    public void handleMessage(Message msg) {
        BrowsePlansFragment fragment = this.mFragment.get();
        if (fragment != null) {
            super.handleMessage(msg);
            int action = msg.what;
            Response response = (Response) msg.obj;
            fragment.dismissProgress();
            switch (action) {
                case 117:
                    if (TextUtils.isEmpty(response.errorMessage)) {
                        if (200 != response.httpStatus) {
                            fragment.tvNoMessages.setVisibility(0);
                            fragment.tvNoMessages.setText("Unable to get recharge plans. Please try again");
                            return;
                        } else if (200 == response.status) {
                            PrefHelper prefHelper = new PrefHelper(MainApplication.applicationContext);
                            prefHelper.setBoolean("isverify", response.verifystatus);
                            if (!(TextUtils.isEmpty(response.authtoken) || response.authtoken.equalsIgnoreCase("false"))) {
                                prefHelper.setString("authtoken", response.authtoken);
                            }
                            if (response.planList == null || response.planList.size() <= 0) {
                                fragment.tvNoMessages.setVisibility(0);
                                return;
                            }
                            fragment.messagesAdapter.plans = response.planList;
                            fragment.messagesAdapter.notifyDataSetChanged();
                            fragment.tvNoMessages.setVisibility(8);
                            return;
                        } else {
                            return;
                        }
                    }
                    fragment.tvNoMessages.setVisibility(0);
                    fragment.tvNoMessages.setText("Unable to get recharge plans. Please try again");
                    return;
                default:
                    return;
            }
        }
    }
}
