package com.zenvovik.android.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenvovik.android.network.Response;
import com.zenvovik.android.util.CommonUtilities;
import com.zenvovik.android.util.PrefHelper;
import com.mobileapptracker.MobileAppTracker;

class BaseActivity$ResponseHandler extends Handler {
    final BaseActivity activity;

    BaseActivity$ResponseHandler(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int action = msg.what;
        Response response = (Response) msg.obj;
        switch (action) {
            case 106:
                if (200 == response.httpStatus && 200 == response.status) {
                    PrefHelper prefHelper = new PrefHelper(MainApplication.applicationContext);
                    if (TextUtils.isEmpty(response.balance) || "null".equalsIgnoreCase(response.balance)) {
                        response.balance = "0.0";
                    }
                    prefHelper.setString("balance", response.balance);
                    prefHelper.setLong("points", response.points);
                    prefHelper.setBoolean("isverify", response.verifystatus);
                    if (!(TextUtils.isEmpty(response.authtoken) || response.authtoken.equalsIgnoreCase("false"))) {
                        prefHelper.setString("authtoken", response.authtoken);
                    }
                    BaseActivity.updateBalanceItem();
                    if (response.first_page_event) {
                        MobileAppTracker mat = MobileAppTracker.getInstance();
                        if (mat == null) {
                            MobileAppTracker.init(this.activity.getApplicationContext(), "YOUR_ADVERTISER_ID", "YOUR_CONVERSION_KEY");
                            mat = MobileAppTracker.getInstance();
                        }
                        mat.setUserEmail(prefHelper.getString("email", "email"));
                        mat.setUserName(prefHelper.getString("profilename", "username"));
                        mat.setGender(prefHelper.getInt("profilegender", 1));
                        mat.setUserId(prefHelper.getString("uid", ""));
                        mat.setFacebookUserId(prefHelper.getString("facebookUserId", ""));
                        mat.setGoogleUserId(prefHelper.getString("googleUserId", ""));
                        mat.measureAction("first_page_offer");
                        return;
                    }
                    return;
                }
                return;
            case 113:
                if (TextUtils.isEmpty(response.errorMessage)) {
                    if (200 != response.httpStatus) {
                        Toast.makeText(MainApplication.applicationContext, response.httpStatus + ": " + response.httpMessage, 1).show();
                        return;
                    } else if (200 == response.status) {
                        PrefHelper prefHelper2 = new PrefHelper(MainApplication.applicationContext);
                        prefHelper2.setBoolean("isverify", response.verifystatus);
                        if (!(TextUtils.isEmpty(response.authtoken) || response.authtoken.equalsIgnoreCase("false"))) {
                            prefHelper2.setString("authtoken", response.authtoken);
                        }
                        if (!TextUtils.isEmpty(response.message)) {
                            Toast.makeText(MainApplication.applicationContext, response.message, 1).show();
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                }
                Toast.makeText(MainApplication.applicationContext, response.errorMessage, 1).show();
                return;
            case 114:
                if (200 == response.httpStatus && 200 == response.status) {
                    PrefHelper prefHelper3 = new PrefHelper(MainApplication.applicationContext);
                    prefHelper3.setBoolean("isverify", response.verifystatus);
                    prefHelper3.setInt("needtosendpackages", 1);
                    if (!(TextUtils.isEmpty(response.authtoken) || response.authtoken.equalsIgnoreCase("false"))) {
                        prefHelper3.setString("authtoken", response.authtoken);
                        return;
                    }
                    return;
                }
                return;
            case 115:
                if (200 == response.httpStatus && 200 == response.status) {
                    Log.i(BaseActivity.TAG, "Total installed packages " + response.lis_install_packages.size());
                    for (int i = 0; i < response.lis_install_packages.size(); i++) {
                        Log.i(BaseActivity.TAG, response.lis_install_packages.get(i));
                    }
                    PrefHelper prefHelper4 = new PrefHelper(MainApplication.applicationContext);
                    prefHelper4.setBoolean("isverify", response.verifystatus);
                    if (!(TextUtils.isEmpty(response.authtoken) || response.authtoken.equalsIgnoreCase("false"))) {
                        prefHelper4.setString("authtoken", response.authtoken);
                        return;
                    }
                    return;
                }
                return;
            case 118:
                if (200 == response.httpStatus && 200 == response.status) {
                    PrefHelper prefHelper5 = new PrefHelper(MainApplication.applicationContext);
                    prefHelper5.setInt("needtosendparsestatus", 1);
                    prefHelper5.setBoolean("isverify", response.verifystatus);
                    if (!(TextUtils.isEmpty(response.authtoken) || response.authtoken.equalsIgnoreCase("false"))) {
                        prefHelper5.setString("authtoken", response.authtoken);
                        return;
                    }
                    return;
                }
                return;
            case 120:
                if (200 == response.httpStatus && 200 == response.status) {
                    PrefHelper prefHelper6 = new PrefHelper(MainApplication.applicationContext);
                    prefHelper6.setBoolean("isverify", response.verifystatus);
                    prefHelper6.setString("appversion", CommonUtilities.getVersion(MainApplication.applicationContext));
                    if (!(TextUtils.isEmpty(response.authtoken) || response.authtoken.equalsIgnoreCase("false"))) {
                        prefHelper6.setString("authtoken", response.authtoken);
                        return;
                    }
                    return;
                }
                return;
            case 127:
                if (200 == response.httpStatus && 200 == response.status) {
                    PrefHelper prefHelper7 = new PrefHelper(MainApplication.applicationContext);
                    if (!(TextUtils.isEmpty(response.personal_link) || "null".equalsIgnoreCase(response.personal_link))) {
                        prefHelper7.setString("prefinvitelink", response.personal_link);
                    }
                    if (!(TextUtils.isEmpty(response.invite_text) || "null".equalsIgnoreCase(response.invite_text))) {
                        prefHelper7.setString("prefinvitelbltxt", response.invite_text);
                    }
                    if (!(TextUtils.isEmpty(response.share_text) || "null".equalsIgnoreCase(response.share_text))) {
                        prefHelper7.setString("prefsharetext", response.share_text);
                    }
                    if (!(TextUtils.isEmpty(response.invite_id) || "null".equalsIgnoreCase(response.invite_id))) {
                        prefHelper7.setString("prefinviteid", response.invite_id);
                        this.activity.checkIntent();
                        this.activity.initOfferSDKs();
                    }
                    if (!(TextUtils.isEmpty(response.invite_btn_text) || "null".equalsIgnoreCase(response.invite_btn_text))) {
                        prefHelper7.setString("prefinvitelblbtntxt", response.invite_btn_text);
                    }
                    prefHelper7.setBoolean("isverify", response.verifystatus);
                    if (!(TextUtils.isEmpty(response.authtoken) || response.authtoken.equalsIgnoreCase("false"))) {
                        prefHelper7.setString("authtoken", response.authtoken);
                        return;
                    }
                    return;
                }
                return;
            case 153:
                if (response.httpStatus == 200 && response.status == 200) {
                    PrefHelper prefHelper8 = new PrefHelper(MainApplication.applicationContext);
                    prefHelper8.setBoolean("isverify", response.verifystatus);
                    if (!(TextUtils.isEmpty(response.authtoken) || response.authtoken.equalsIgnoreCase("false"))) {
                        prefHelper8.setString("authtoken", response.authtoken);
                    }
                    if (response.redeem_offer_cnt > 0) {
                        this.activity.mNavigationDrawerFragment.notifyDatasetChanged(response.redeem_offer_cnt, 4);
                        prefHelper8.setInt("redeemofferscnt", response.redeem_offer_cnt);
                        this.activity.invalidateOptionsMenu();
                        return;
                    }
                    return;
                }
                return;
            case 154:
                if (response.httpStatus == 200 && response.status == 200) {
                    PrefHelper prefHelper9 = new PrefHelper(MainApplication.applicationContext);
                    prefHelper9.setBoolean("isverify", response.verifystatus);
                    if (!(TextUtils.isEmpty(response.authtoken) || response.authtoken.equalsIgnoreCase("false"))) {
                        prefHelper9.setString("authtoken", response.authtoken);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
