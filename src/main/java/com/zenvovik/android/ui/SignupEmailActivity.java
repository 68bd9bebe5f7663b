/*
 * Creates an account from a name, email and password. The email field can be prefilled from the
 * "email" extra, and it is handed back to LoginWithEmailActivity on Back. A signup request is sent
 * only when all three fields pass validation. ResponseHandler handles only the
 * SEND_SIGNUP_EMAILLINK reply; on success it stores the profile and session in PrefHelper and
 * opens BaseActivity.
 */
package com.zenvovik.android.ui;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.zenvovik.android.util.CommonUtilities;
import com.zenvovik.android.util.OfferVO;
import com.zenvovik.android.util.PrefHelper;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class SignupEmailActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * Holds a reference to this activity and receives the signup reply.
     */
    private final ResponseHandler handler = new ResponseHandler(this);
    /**
     * Shown during the signup request and dismissed only for a SEND_SIGNUP_EMAILLINK reply.
     */
    ProgressDialog progress;
    EditText name, email, password;
    /**
     * From the launching intent; it may be null and is forwarded unchanged.
     */
    ArrayList<OfferVO> _offerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_email);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        _offerList = getIntent().getParcelableArrayListExtra("offer_list");
        name = (EditText) findViewById(R.id.edt_name);
        email = (EditText) findViewById(R.id.edt_email);
        email.setText(getIntent().getStringExtra("email"));
        password = (EditText) findViewById(R.id.edt_password);
        // Signup is the only clickable view wired here, so onClick does not check the view id.
        findViewById(R.id.btn_signup).setOnClickListener(this);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Back to email sign-in, keeping the email and the offers
    @Override
    public void onBackPressed() {
        // super finishes this activity. CLEAR_TOP then reuses a LoginWithEmailActivity already in
        // the task, or starts a new one.
        super.onBackPressed();
        Intent intent = new Intent(this, LoginWithEmailActivity.class);
        intent.putExtra("email", email.getText().toString().trim());
        intent.putParcelableArrayListExtra("offer_list", _offerList);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The password is trimmed before its length is checked, so "  abc12 " counts as 5
        // characters and is rejected.
        String strEmail = email.getText().toString().trim();
        String strPassword = password.getText().toString().trim();
        // Name, then email, then password are checked; only the first failure is toasted.
        if (TextUtils.isEmpty(name.getText().toString().trim()))
            Toast.makeText(this, "Name should not be empty!", Toast.LENGTH_SHORT).show();
        else if (!CommonUtilities.isValidEmail(strEmail))
            Toast.makeText(this, "Email is not valid!", Toast.LENGTH_SHORT).show();
        else if (strPassword.length() < 6)
            Toast.makeText(this, "Password length shoud be atleast 6 characters", Toast.LENGTH_SHORT).show();
        else {
            // The keyboard is hidden before the progress dialog covers the form.
            CommonUtilities.hideSoftkeyboard(this, v);
            progress = ProgressDialog.show(this, null, "Please wait...");
            new Controller().sendSignupEmail(handler, strEmail, 0, name.getText().toString().trim(), strPassword);
        }
    }

    static class ResponseHandler extends Handler {
        final SignupEmailActivity activity;

        ResponseHandler(SignupEmailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Response response = (Response) msg.obj;
            // Replies with any other code return early without dismissing the dialog.
            if (msg.what != SEND_SIGNUP_EMAILLINK)
                return;
            if (activity.progress != null)
                activity.progress.dismiss();
            if (!TextUtils.isEmpty(response.errorMessage))
                Toast.makeText(activity, response.errorMessage, Toast.LENGTH_LONG).show();
            else if (200 != response.httpStatus)
                Toast.makeText(activity, response.httpStatus + ": " + response.httpMessage, Toast.LENGTH_LONG).show();
            else if (200 != response.status)
                Toast.makeText(activity, response.message, Toast.LENGTH_LONG).show();
            else {
                PrefHelper pref = new PrefHelper(MainApplication.applicationContext);
                // The email and name are taken from the form fields, not from the response.
                pref.setString("email", activity.email.getText().toString().trim());
                pref.setString("profilename", activity.name.getText().toString().trim());
                // An empty token or the literal "false" leaves any stored token in place.
                if (!TextUtils.isEmpty(response.authtoken) && !response.authtoken.equalsIgnoreCase("false"))
                    pref.setString("authtoken", response.authtoken);
                if (!TextUtils.isEmpty(response.invite_id) && !"null".equalsIgnoreCase(response.invite_id))
                    pref.setString("prefinviteid", response.invite_id);
                pref.setString("uid", response.uid);
                pref.setBoolean("isverify", response.verifystatus);
                // The email path stores 0 in "loginwith"; mobile login stores 4.
                pref.setInt("loginwith", 0);
                pref.setRegister(true);

                Intent intent = new Intent(activity, BaseActivity.class);
                intent.putParcelableArrayListExtra("offer_list", activity._offerList);
                // CLEAR_TOP plus finish() makes BaseActivity the screen shown after signup.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }
}
