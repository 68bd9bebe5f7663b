/*
 * Runs the email-and-password sign-in screen: it checks both fields, shows a blocking progress
 * dialog and asks Controller to send the login request, handing it a ResponseHandler that receives
 * the result back on this activity. On success the handler saves the account details through
 * PrefHelper and opens BaseActivity; an unauthorized or payment-required status clears the
 * password and shows the message. The up, back, mobile-login and forgot-password actions go
 * through navigateTo, which forwards the typed email and the offer list from the starting intent,
 * then finishes this screen. Without an email in the intent an account chooser is started, and its
 * result fills the email field.
 */
package com.zenvovik.android.ui;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class LoginWithEmailActivity extends ActionBarActivity implements
        View.OnClickListener {

    private String TAG = "ZenvoVik_"
            + LoginWithEmailActivity.class.getSimpleName();
    private ProgressDialog progress;
    private ResponseHandler handler;
    EditText email, password;
    /**
     * Never read or changed here, only passed on to whichever screen opens next; it is null if the
     * starting intent carried no offer_list extra.
     */
    ArrayList<OfferVO> _offerList;

    public LoginWithEmailActivity() {

        // The no-argument Handler constructor binds to the looper of the thread that builds the
        // activity, so handleMessage runs on that thread.
        handler = new ResponseHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_email);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _offerList = getIntent().getParcelableArrayListExtra("offer_list");

        email = (EditText) findViewById(R.id.edt_email);
        String strAccount = getIntent().getStringExtra("email");
        // A missing or empty email extra opens the chooser, whose result is handled in
        // onActivityResult.
        if (TextUtils.isEmpty(strAccount))
            CommonUtilities.startAccountChooser(this);
        else
            email.setText(strAccount);

        password = (EditText) findViewById(R.id.edt_password);
        findViewById(R.id.btn_mobile_login).setOnClickListener(this);
        findViewById(R.id.btn_fpwd).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is used; a cancelled chooser leaves the email field
        // empty for the user to type.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            email.setText(accountName);
        }
    }

    /*
     * Handler for all response received from Controller thread
     */
    class ResponseHandler extends Handler {

        final LoginWithEmailActivity activity;

        ResponseHandler(LoginWithEmailActivity activity) {
            this.activity = activity;
        }

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // The request id is matched against the statically imported Request_Code constants;
            // any other id is ignored.
            int requestId = msg.what;
            Response response = (Response) msg.obj;

            switch (requestId) {

                // email login response
                case SEND_SIGNIN_EMAILLINK:

                    // The dialog is dismissed before any branch, so it closes on every outcome of
                    // this request.
                    activity.dismissProgress();
                    // A non-empty errorMessage wins; otherwise the transport status httpStatus is
                    // checked first and then the status reported inside the body.
                    if (!TextUtils.isEmpty(response.errorMessage))
                        Toast.makeText(activity, response.errorMessage, Toast.LENGTH_LONG).show();
                    else {

                        // A non-200 transport status shows "code: message", for example "500:
                        // Internal Server Error".
                        if (HttpURLConnection.HTTP_OK == response.httpStatus) {

                            if (HttpURLConnection.HTTP_OK == response.status) {

                                if (!TextUtils.isEmpty(response.message))
                                    Toast.makeText(activity, response.message, Toast.LENGTH_SHORT).show();

                                // The email saved is read from the field when the response
                                // arrives, not when the request was sent.
                                PrefHelper pref = new PrefHelper(MainApplication.applicationContext);

                                pref.setString("email", activity.email.getText().toString().trim());

                                // The text "false" counts as no token, so an already stored
                                // authtoken is kept.
                                if (!TextUtils.isEmpty(response.authtoken) && !response.authtoken.equalsIgnoreCase("false"))
                                    pref.setString("authtoken", response.authtoken);

                                // The literal text "null" is skipped the same way, leaving any
                                // earlier invite id in place.
                                if (!TextUtils.isEmpty(response.invite_id) && !"null".equalsIgnoreCase(response.invite_id))
                                    pref.setString("prefinviteid", response.invite_id);

                                // Unlike the token and invite id, uid and the verify flag are
                                // written without any check.
                                pref.setString("uid", response.uid);
                                pref.setBoolean("isverify", response.verifystatus);
                                pref.setInt("loginwith", 0);
                                pref.setRegister(true);

                                // CLEAR_TOP together with finish leaves BaseActivity in place of
                                // this login screen.
                                Intent onecashOfferIntent = new Intent(activity, BaseActivity.class);
                                onecashOfferIntent.putParcelableArrayListExtra("offer_list", activity._offerList);
                                onecashOfferIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(onecashOfferIntent);
                                activity.finish();

                            } else if (HttpURLConnection.HTTP_UNAUTHORIZED == response.status) {
                                // A 401 body status clears only the password, keeping the email
                                // for a retry.
                                activity.password.setText("");
                                Toast.makeText(activity, response.message, Toast.LENGTH_SHORT).show();

                            } else if (HttpURLConnection.HTTP_PAYMENT_REQUIRED == response.status) {
                                // A 402 body status opens the alert that offers mobile login;
                                // other body statuses do nothing beyond dismissing the dialog.
                                activity.password.setText("");
                                activity.showAlert(activity.getResources().getString(R.string.app_name), response.message);
                            }

                        } else
                            Toast.makeText(activity, response.httpStatus + ": " + response.httpMessage, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }

    }

    void showProgress() {

        try {
            // The null check keeps repeated submits from stacking dialogs; since it cannot be
            // cancelled, it stays until dismissProgress runs.
            if (progress == null) {
                progress = ProgressDialog.show(this, null, "Please wait...");
                progress.setCancelable(false);
            }

        } catch (Exception e) {
        }
    }

    void dismissProgress() {

        try {

            // Resetting to null lets the next showProgress build a fresh dialog; if the dialog is
            // not showing, the old reference is kept.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
                progress = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean status = true;
        switch (item.getItemId()) {

            // The up arrow leads to the social login screen, carrying the current email.
            case android.R.id.home:
                navigateTo(email.getText().toString().trim(), 2);
                break;

            default:
                status = super.onOptionsItemSelected(item);
        }

        return status;
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and navigateTo then starts the social login screen as
        // well.
        super.onBackPressed();

        navigateTo(email.getText().toString().trim(), 2);
    }

    /*
     * Shows alert dialog offering to continue with mobile login
     */
    void showAlert(String title, String msg) {

        // OK leads to mobile login with the typed email; Not Now just closes the dialog and stays
        // here, and setCancelable(false) makes the user pick one.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                navigateTo(email.getText().toString().trim(), 1);
            }
        });

        builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setTitle(title).setMessage(msg).setCancelable(false).show();
    }

    final void navigateTo(String strEmail, int status) {
        // 1 - Mobile login, 2 - Social login, otherwise - Forgot password

        Intent intent = null;
        // Every value yields an intent; for example 3 falls to the last branch and opens
        // ForgotPassActivity.
        if (status == 1)
            intent = new Intent(this, LoginWithMobileActivity.class);
        else if (status == 2)
            intent = new Intent(this, LoginWithSocialActivity.class);
        else
            intent = new Intent(this, ForgotPassActivity.class);

        // The extras use the same keys onCreate reads, so the next screen can prefill the email
        // and keep the offer list.
        intent.putExtra("email", strEmail);
        intent.putParcelableArrayListExtra("offer_list", _offerList);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.submit:
                // Checks run in order and stop at the first failure; passwords are trimmed first,
                // so "  abc12 " has length 5 and is rejected as shorter than 6.
                if (TextUtils.isEmpty(email.getText().toString().trim()))
                    Toast.makeText(this, "Email should not be empty!", Toast.LENGTH_SHORT).show();

                else if (!CommonUtilities.isValidEmail(email.getText().toString().trim()))
                    Toast.makeText(this, "Email is not valid!", Toast.LENGTH_SHORT).show();

                else if (TextUtils.isEmpty(password.getText().toString().trim()))
                    Toast.makeText(this, "Password should not be empty!", Toast.LENGTH_SHORT).show();

                else if (password.getText().toString().trim().length() < 6)
                    Toast.makeText(this, "Password length shoud be atleast 6 characters", Toast.LENGTH_SHORT)
                            .show();

                else {
                    CommonUtilities.hideSoftkeyboard(this, v);

                    showProgress();
                    // Trimmed values are sent; the reply comes back as a Message to handler, where
                    // dismissProgress closes the dialog.
                    new Controller().sendLoginEmail(handler, email.getText().toString()
                                    .trim(), password.getText().toString().trim(), 0
                    );
                }
                break;

            case R.id.btn_mobile_login:
                navigateTo(email.getText().toString().trim(), 1);
                break;

            case R.id.btn_fpwd:
                // Value 3 reaches the last branch of navigateTo, which opens ForgotPassActivity.
                navigateTo(email.getText().toString().trim(), 3);
                break;

            default:
                break;
        }
    }
}
