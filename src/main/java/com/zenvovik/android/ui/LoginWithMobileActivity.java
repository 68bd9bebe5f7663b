/*
 * Signs a user in with a mobile number by requesting a code, then submitting the number and code
 * to the server. The SMS receiver registered in onCreate can call onSMSReceived, which fills the
 * code and submits it without a tap. ResponseHandler dismisses the progress dialog for every reply
 * and calls signedIn only for a successful SEND_LOGIN_MOBILE. signedIn persists the session,
 * reports new users to MobileAppTracker and opens BaseActivity. The offer list from the launching
 * intent is forwarded on every exit path.
 */
package com.zenvovik.android.ui;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvovik.android.R;
import com.zenvovik.android.network.Controller;
import com.zenvovik.android.network.Response;
import com.zenvovik.android.util.OfferVO;
import com.zenvovik.android.util.PrefHelper;
import com.zenvovik.android.util.SMSListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;

// Sign-in with a mobile number: a code is sent to it (REGISTRATION_VERIFICATION_CODE), read from the SMS or typed, and checked (SEND_LOGIN_MOBILE)
public class LoginWithMobileActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * A single handler serves both the code request and the login request, which it tells apart by
     * msg.what.
     */
    private final ResponseHandler handler = new ResponseHandler(this);
    /**
     * Receives the code from an incoming SMS; it is registered in onCreate and must be
     * unregistered in onDestroy.
     */
    private SMSListener smsListener;
    /**
     * Shared by both requests; a new request replaces the reference to the previous dialog.
     */
    ProgressDialog progress;
    EditText mobile, code;
    /**
     * Taken from the launching intent, may be null, and is passed unchanged to whichever screen
     * opens next.
     */
    ArrayList<OfferVO> _offerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_mobile);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        _offerList = getIntent().getParcelableArrayListExtra("offer_list");
        mobile = (EditText) findViewById(R.id.edt_mobile);
        code = (EditText) findViewById(R.id.edt_code);
        findViewById(R.id.btn_send_code).setOnClickListener(this);
        findViewById(R.id.btn_verify).setOnClickListener(this);
        smsListener = new SMSListener(this);
        // Registration is paired with unregisterReceiver in onDestroy; removing either side leaves
        // a receiver leaked or unregistered twice.
        registerReceiver(smsListener, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy(), mirroring the registration in onCreate.
        unregisterReceiver(smsListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow takes the same path as Back, including reopening the sign-in hub.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Back to the sign-in hub, keeping the offers
    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this activity, and the hub is then started as a new
        // screen.
        super.onBackPressed();
        Intent intent = new Intent(this, LoginWithSocialActivity.class);
        intent.putParcelableArrayListExtra("offer_list", _offerList);
        startActivity(intent);
    }

    /**
     * Called with the code from an SMS. It is submitted straight away, so if the number field is
     * not 10 characters the user sees the number toast instead.
     */
    public void onSMSReceived(String smsCode) {
        code.setText(smsCode);
        verify();
    }

    final void verify() {
        String phone = mobile.getText().toString().trim();
        // Length is checked after trimming, so " 9876543210 " passes as 10 digits.
        if (phone.length() != 10)
            Toast.makeText(this, "Please enter a valid 10 digit mobile number", Toast.LENGTH_SHORT).show();
        else if (TextUtils.isEmpty(code.getText().toString().trim()))
            Toast.makeText(this, "Please enter the verification code", Toast.LENGTH_SHORT).show();
        else {
            progress = ProgressDialog.show(this, null, "Please wait...");
            // Sends the profile name saved earlier, or an empty string if none was stored.
            new Controller().sendMobileLogin(handler, phone, code.getText().toString().trim(),
                    new PrefHelper(this).getString("profilename", ""), 91, 4);
        }
    }

    @Override
    public void onClick(View v) {
        // Only two buttons have this listener, so anything other than verify is treated as the
        // send-code button.
        if (v.getId() == R.id.btn_verify)
            verify();
        else if (mobile.getText().toString().trim().length() != 10)
            Toast.makeText(this, "Please enter a valid 10 digit mobile number", Toast.LENGTH_SHORT).show();
        else {
            progress = ProgressDialog.show(this, null, "Please wait...");
            // A code is requested only after the number passes the 10-character check.
            new Controller().requestRegVerificationCode(handler, mobile.getText().toString().trim());
        }
    }

    /**
     * Runs only for a SEND_LOGIN_MOBILE reply with HTTP and server status both 200.
     */
    final void signedIn(Response res) {
        PrefHelper pref = new PrefHelper(MainApplication.applicationContext);
        // A token that is empty or the literal "false" is not stored, so any older token stays.
        if (!TextUtils.isEmpty(res.authtoken) && !res.authtoken.equalsIgnoreCase("false"))
            pref.setString("authtoken", res.authtoken);
        // An invite id that is empty or the literal string "null" is skipped.
        if (!TextUtils.isEmpty(res.invite_id) && !"null".equalsIgnoreCase(res.invite_id))
            pref.setString("prefinviteid", res.invite_id);
        pref.setString("uid", res.uid);
        pref.setBoolean("isverify", res.verifystatus);
        // The number saved is the one typed in the field, not a value from the response.
        pref.setString("profilemobile", mobile.getText().toString().trim());
        // This path stores 4 in "loginwith"; email signup stores 0.
        pref.setInt("loginwith", 4);
        pref.setRegister(true);
        // Tracking runs only for accounts the server marks as new.
        if (res.new_user) {
            MobileAppTracker mat = MobileAppTracker.getInstance();
            // Initialises the tracker only if no instance exists yet, then fetches the instance it
            // just created.
            if (mat == null) {
                MobileAppTracker.init(getApplicationContext(), "YOUR_MAT_ADVERTISER_ID", "YOUR_MAT_CONVERSION_KEY");
                mat = MobileAppTracker.getInstance();
            }
            mat.setUserId(res.uid);
            mat.setPhoneNumber(pref.getString("profilemobile", ""));
            mat.measureAction("registration");
            new Controller().sendMATVaviaEvents("register");
        }
        Intent intent = new Intent(this, BaseActivity.class);
        intent.putParcelableArrayListExtra("offer_list", _offerList);
        // CLEAR_TOP together with finish() leaves BaseActivity as the screen the user lands on
        // after login.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    static class ResponseHandler extends Handler {
        final LoginWithMobileActivity activity;

        ResponseHandler(LoginWithMobileActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Response response = (Response) msg.obj;
            // The dialog is dismissed for every reply, success or failure, before the outcome is
            // checked.
            if (activity.progress != null)
                activity.progress.dismiss();
            // Checks run in order: the client error, the HTTP status, then success. A successful
            // code request has no branch of its own, so its server message is shown through the
            // final toast.
            if (!TextUtils.isEmpty(response.errorMessage))
                Toast.makeText(activity, response.errorMessage, Toast.LENGTH_LONG).show();
            else if (200 != response.httpStatus)
                Toast.makeText(activity, response.httpStatus + ": " + response.httpMessage, Toast.LENGTH_LONG).show();
            else if (msg.what == SEND_LOGIN_MOBILE && 200 == response.status)
                activity.signedIn(response);
            else
                Toast.makeText(activity, response.message, Toast.LENGTH_LONG).show();
        }
    }
}
