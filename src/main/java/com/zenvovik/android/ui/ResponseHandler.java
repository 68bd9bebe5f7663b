/*
 * Handles the server's reply to the social login that LoginWithSocialActivity sends; only
 * SEND_SIGNIN_SOCIALLLINK messages are acted on. Request errors, HTTP failures and rejecting
 * status codes become toasts, an alert or a Google account reset through the activity. On success
 * it saves the login details, many read from the activity's fields, with PrefHelper, reports new
 * users to MobileAppTracker and opens BaseActivity.
 */
package com.zenvovik.android.ui;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenvovik.android.R;
import com.zenvovik.android.network.Controller;
import com.zenvovik.android.network.Response;
import com.zenvovik.android.util.PrefHelper;
import com.mobileapptracker.MobileAppTracker;

class ResponseHandler extends Handler {

	final LoginWithSocialActivity activity;

	ResponseHandler(LoginWithSocialActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int what = msg.what;
		// The cast runs before the switch, so it applies to every message.
		Response res = (Response) msg.obj;
		switch (what) {

		case SEND_SIGNIN_SOCIALLLINK:
			activity.dismissProgress();
			// A non-empty errorMessage means there is no usable reply: it is shown, and nothing is
			// saved.
			if (!TextUtils.isEmpty(res.errorMessage)) {
				Toast.makeText(activity, res.errorMessage, Toast.LENGTH_LONG)
						.show();
			} else {
				if (200 == res.httpStatus) {
					if (200 == res.status) { // success

						if (!TextUtils.isEmpty(res.message)) {
							Toast.makeText(activity, res.message,
									Toast.LENGTH_LONG).show();
						}
						
						PrefHelper prefHelper = new PrefHelper(activity);
						// The token is saved only when it is present and not the text "false"; an
						// invite id of "null" is skipped the same way.
						if (!TextUtils.isEmpty(res.authtoken) && !res.authtoken.equalsIgnoreCase("false")) {
							prefHelper.setString("authtoken",
									res.authtoken);
						}
						if (!TextUtils.isEmpty(res.invite_id) && !"null".equalsIgnoreCase(res.invite_id)) {
							prefHelper.setString("prefinviteid",
									res.invite_id);
						}
						prefHelper.setString("uid", res.uid);
						prefHelper.setBoolean("isverify",
								res.verifystatus);
						// Email, name, gender and user ids come from the activity, set by the
						// sign-in path that sent this request.
						prefHelper.setString("email",
								activity.emailStr);
						
						prefHelper.setInt(
								"loginwith",
								activity.signin_with);
						
						prefHelper.setString("facebookUserId", activity.facebookUserId);
						prefHelper.setString("googleUserId", activity.googleUserId);
						prefHelper.setRegister(true);
						if (!TextUtils.isEmpty(activity.nameStr) && !"null".equalsIgnoreCase(activity.nameStr)) {
							prefHelper.setString("profilename",
									activity.nameStr);
						}
						prefHelper.setInt("profilegender",
								activity.gender);

						// For a new user, a registration event goes to MobileAppTracker, which is
						// initialised first if it has no instance, using values read back from the
						// preferences just written.
						if (res.new_user) {
							Log.e(LoginWithSocialActivity.TAG, "sending event registration");
							MobileAppTracker mat = MobileAppTracker.getInstance();
							if (mat == null) {
								MobileAppTracker.init(activity.getApplicationContext(),
										"YOUR_MAT_ADVERTISER_ID",
										"YOUR_MAT_CONVERSION_KEY");
								mat = MobileAppTracker.getInstance();
							}
							mat.setUserEmail(prefHelper.getString("email", ""));
							mat.setUserName(prefHelper.getString("uid", ""));
							mat.setGender(prefHelper.getInt("profilegender", 1));
							mat.setUserId(prefHelper.getString("uid", ""));
							mat.setPhoneNumber(prefHelper.getString("profilemobile", ""));
							mat.setFacebookUserId(prefHelper.getString("facebookUserId", ""));
							mat.setGoogleUserId(prefHelper.getString("googleUserId", ""));
							mat.measureAction("registration");
							Controller controller = new Controller();
							controller.sendMATVaviaEvents("register");
						}

						Intent intent = new Intent(activity,
								BaseActivity.class);
						intent.putParcelableArrayListExtra("offer_list",
								activity._offerList);
						// Together with finish, this keeps the back button from returning to the
						// login screen.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
						activity.finish();

					} else if (401 == res.status) {
						activity.handleGoogleClient();
						Toast.makeText(activity, res.message, Toast.LENGTH_SHORT)
								.show();
					} else if (402 == res.status) {
						activity.handleGoogleClient();
						activity.showAlert(activity.getResources().getString(R.string.app_name), res.message);
					}

				} else {
					// A non-200 HTTP reply resets the Google account and shows the code with its
					// message.
					activity.handleGoogleClient();
					Toast.makeText(
							activity,
							res.httpStatus + ": " + res.httpMessage,
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}
}
