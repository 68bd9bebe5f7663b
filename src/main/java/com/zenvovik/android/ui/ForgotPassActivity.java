/*
 * Collects an email, checks it locally and asks the server to send a password reset, then leaves
 * for the login or signup screen, passing along the email and the offer list it was given. The
 * email is filled from the launching intent; without one, an account chooser is started, and a
 * chosen account comes back through onActivityResult. A send click shows a progress dialog and
 * hands the request to Controller with a ResponseHandler. That handler closes the dialog, then
 * branches on a network error, the HTTP status and the server's own status field.
 */
package com.zenvovik.android.ui;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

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
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class ForgotPassActivity extends ActionBarActivity implements View.OnClickListener {
	private String TAG = "ZenvoVik_" +	ForgotPassActivity.class.getSimpleName();
	/**
	 * Built while the activity is constructed, so the Handler binds to that thread's looper and
	 * handleMessage can touch this screen's views.
	 */
	private ResponseHandler handler = new ResponseHandler(this);
	ProgressDialog progress;
	EditText email;
	ArrayList<OfferVO> _offerList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
        
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // The offer list is only carried through: navigateTo puts it back on the next screen's
        // intent.
        _offerList = getIntent().getParcelableArrayListExtra("offer_list");
        email = (EditText) findViewById(R.id.etEmail);
        
        String emailId = getIntent().getStringExtra("email");
		boolean emailValid = !TextUtils.isEmpty(emailId);
		// With no email passed in, the user picks an account instead; onActivityResult writes that
		// account's name into the field.
		if(!emailValid)
			CommonUtilities.startAccountChooser(ForgotPassActivity.this);
		else
			email.setText(emailId);

        findViewById(R.id.btnSend).setOnClickListener(this);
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
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up returns to login with the trimmed email, so that screen opens with it filled in.
			navigateTo(email.getText().toString().trim(), 1); //Going back to Login
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		navigateTo(email.getText().toString().trim(), 1);
	}
	
	/**
	 * A where of 1 opens login and any other value opens signup; the alert passes 2. CLEAR_TOP
	 * brings back an existing instance of the target with the activities above it cleared, and
	 * finish removes this screen.
	 */
	final void navigateTo(String emailid, int where) {
		Intent intent ;
		if(where == 1)
			intent = new Intent(ForgotPassActivity.this, LoginWithEmailActivity.class);
		else
			intent = new Intent(ForgotPassActivity.this, SignupEmailActivity.class);
		intent.putParcelableArrayListExtra("offer_list", _offerList);
		intent.putExtra("email", emailid);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	void showProgress() {
		try {
			// The null check stops repeated sends from stacking dialogs; dismissProgress resets
			// the field to null so the next request can open a fresh one.
			if(progress == null) {
				progress = ProgressDialog.show(ForgotPassActivity.this, null, "Please wait...");
				progress.setCancelable(false);
			}
		} catch(Exception e) {}
	}

	void dismissProgress() {
		try {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
		} catch(Exception e) {}		
	}

	@Override
	public void onClick(View view) {
		// Trimming makes an email of only spaces count as empty, and the same trimmed value is
		// sent and passed on.
		String emailId = email.getText().toString().trim();
		boolean emailValid = !TextUtils.isEmpty(emailId);

		if(!emailValid)
			Toast.makeText(ForgotPassActivity.this, "Email should not be empty!", Toast.LENGTH_SHORT).show();
		else if(!CommonUtilities.isValidEmail(emailId))
			Toast.makeText(ForgotPassActivity.this, "Email is not valid!", Toast.LENGTH_SHORT).show();
		else {
			// The keyboard is hidden and the dialog shown before the request starts; its reply
			// arrives later in ResponseHandler.
			CommonUtilities.hideSoftkeyboard(this, view);
			showProgress();
			Controller controller = new Controller();
			controller.getForgotPassword(handler, emailId);
		}
	}
	
	void trackMixPanel(String eventCategory, String eventAction, String eventLabel) {
	}

	/**
	 * Static, so it keeps an explicit reference to the activity and reaches its fields and methods
	 * through that reference.
	 */
	static class ResponseHandler extends Handler {
		final ForgotPassActivity activity;
		ResponseHandler(ForgotPassActivity act) {
			this.activity = act;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int messageId = msg.what;
			Response response = (Response) msg.obj;
			switch (messageId) {
			case GET_FORGOT_PASSWORD:
				activity.dismissProgress();
				/*Handle network connectivity errors*/
				if(!TextUtils.isEmpty(response.errorMessage)) {
					Toast.makeText(activity, response.errorMessage, Toast.LENGTH_LONG).show();
					return ;
				}

				// httpStatus is the transport result and status the server's answer: 200 with 200
				// shows any message and goes to login, 402 offers signup, and any other status
				// only closes the dialog.
				if(200 == response.httpStatus) {
					if (200 == response.status) {
						if(!TextUtils.isEmpty(response.message))
							Toast.makeText(activity, response.message, Toast.LENGTH_SHORT).show();
						activity.navigateTo(activity.email.getText().toString().trim(), 1);
					}
					else if (402 == response.status)
						activity.showAlert("Not Registered", response.message);
				} else
					Toast.makeText(activity, response.httpStatus+": "+response.httpMessage, Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	/**
	 * Used for an email the server reports as not registered: "Yes" opens signup with the typed
	 * email and "Not Now" only closes the dialog. Since it cannot be cancelled, one of the two
	 * buttons must be pressed.
	 */
	void showAlert(String title, String message) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				navigateTo(email.getText().toString().trim(), 2); //Going back to Signup
			}
		});
		alertDialogBuilder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		alertDialogBuilder.setTitle(title).setMessage(message)
		.setCancelable(false).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled; "authAccount" is the AccountManager key for the account
		// name, and a result other than OK leaves the field as it was.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK)
				email.setText(data.getStringExtra("authAccount"));		
			break;
		}
	}
	
}
