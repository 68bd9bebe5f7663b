/*
 * Offers four ways into the app: Google+ sign-in, Facebook sign-in, a switch to email login, and
 * skipping login. Each path that logs in here gathers a name, email and gender and passes them to
 * sendLoginReq with a sign-in code: 1 for Facebook, 2 for Google+, 3 for skip. Google+ uses a
 * GoogleApiClient that is connected in onStart and disconnected in onStop, and mSignInProgress
 * tracks how its connection failures are resolved. Facebook uses the active Session, whose status
 * changes reach updateView through SessionStatusCallback. Server replies go to ResponseHandler,
 * which reads this activity's fields and calls back into dismissProgress, handleGoogleClient and
 * showAlert.
 */
package com.zenvovik.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zenvovik.android.R;
import com.zenvovik.android.network.Controller;
import com.zenvovik.android.util.CommonUtilities;
import com.zenvovik.android.util.OfferVO;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginWithSocialActivity extends ActionBarActivity implements
		View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	
	/**
	 * Package-visible so ResponseHandler can log under the same tag.
	 */
	static String TAG = "ZenvoVik_"
			+ LoginWithSocialActivity.class.getSimpleName();
	/**
	 * Used both for the resolution intent started in resolveSignInError and for the Play services
	 * error dialog, so both results land in the RC_SIGN_IN case of onActivityResult.
	 */
	private static final int RC_SIGN_IN = 0;
	private static final String SAVED_PROGRESS = "sign_in_progress";
	/**
	 * Default means no Google sign-in has been asked for, SIGN_IN means the user asked and further
	 * errors should keep being resolved, IN_PROGRESS means a resolution screen is showing and new
	 * failures are ignored until its result arrives.
	 */
	private static final int STATE_DEFAULT = 0;
	private static final int STATE_SIGN_IN = 1;
	private static final int STATE_IN_PROGRESS = 2;
	private static final int DIALOG_PLAY_SERVICES_ERROR = 0;
	/**
	 * logincomplete checks that this permission was granted before it reads the address.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("email");
	public Button facebookbtn;

	private GoogleApiClient mGoogleApiClient;
	/**
	 * Resolution from the latest failed connection; when it is null, resolveSignInError shows an
	 * error dialog instead.
	 */
	private PendingIntent mSignInIntent;
	/**
	 * Read by showErrorDialog to choose between the Play services dialog and a plain message.
	 */
	int mSignInError;
	int mSignInProgress;
	private Button skiplogin, googleplus, login_with_email;
	/**
	 * Kept in one field so onStart and onStop add and remove the same callback instance.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback(
			this);
	/**
	 * Forwarded unchanged to every activity started from here.
	 */
	ArrayList<OfferVO> _offerList;
	/**
	 * At most one dialog exists at a time: showProgress creates it only when this is null, and
	 * dismissProgress sets it back to null.
	 */
	private ProgressDialog progress;
	private ResponseHandler handler = new ResponseHandler(this);
	private boolean isRegister;
	/**
	 * Filled by whichever sign-in path ran last, then read by ResponseHandler when it stores the
	 * login.
	 */
	String nameStr, emailStr, facebookUserId, googleUserId;
	/**
	 * A gender of -1 means unknown; signin_with keeps the code of the request in flight, which
	 * ResponseHandler stores under "loginwith".
	 */
	int gender = -1, signin_with;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_loginwithemail);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();

		_offerList = getIntent().getParcelableArrayListExtra("offer_list");

		// Restoring the state keeps a resolution that was already started from being launched
		// again after the activity is recreated.
		if (savedInstanceState != null) {
			mSignInProgress = savedInstanceState.getInt(SAVED_PROGRESS,
					STATE_DEFAULT);
		}

		googleplus = (Button) findViewById(R.id.googleplus);
		googleplus.setOnClickListener(this);

		facebookbtn = (Button) findViewById(R.id.facebookbtn);
		facebookbtn.setOnClickListener(this);

		login_with_email = (Button) findViewById(R.id.login_with_email);
		login_with_email.setOnClickListener(this);

		skiplogin = (Button) findViewById(R.id.skiplogin);
		skiplogin.setOnClickListener(this);
		
		// A failure to set the icon is ignored, and the button still works without it.
		try {
			googleplus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gp_icon,0, 0, 0);
		} catch (Exception exception) {
		}
		
		// Built here, but connected only in onStart.
		mGoogleApiClient = buildGoogleApiClient();
		
		try {
			facebookbtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fb_icon,0, 0, 0);
		} catch (Exception e) {
		}
		
		// Reuses an existing Facebook session; otherwise restores one from saved state or creates
		// a fresh one, then makes it active.
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback,
						savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			// CREATED_TOKEN_LOADED means a cached token was found, so the session opens without
			// asking the user, and the callback leads on to updateView.
			if (session.getState()
					.equals(SessionState.CREATED_TOKEN_LOADED)) {

				session.openForRead(new Session.OpenRequest(this)
						.setPermissions(PERMISSIONS).setCallback(
								statusCallback));
			}

		}
		// If the session is already open, this starts the profile request at once.
		updateView();
	}

	@Override
	protected void onStart() {
		super.onStart();

		EasyTracker.getInstance(this).activityStart(this);
		
		// Connection and the Facebook callback are set up only while isRegister is false.
		if (!isRegister) {
			if (mGoogleApiClient != null) {
				mGoogleApiClient.connect();
			}
			Session session = Session.getActiveSession();
			if (session != null) {
				session.addCallback(statusCallback);
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
		
		// Pairs with the connect and addCallback in onStart, so a stopped activity gets no sign-in
		// events.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		Session session = Session.getActiveSession();
		if (session != null) {
			session.removeCallback(statusCallback);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both the Google sign-in state and the Facebook session are saved here for onCreate to
		// read back.
		outState.putInt(SAVED_PROGRESS, mSignInProgress);
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.googleplus:
			// Taps are ignored while a connect is underway; otherwise the resolution left by the
			// last failed connect is tried.
			if (!mGoogleApiClient.isConnecting()) {
				showProgress();
				resolveSignInError();
			}
			break;

		case R.id.facebookbtn:
			onClickLogin();
			break;

		case R.id.login_with_email:
			Intent loginIntent = new Intent(LoginWithSocialActivity.this,
					LoginWithEmailActivity.class);
			loginIntent.putParcelableArrayListExtra("offer_list", _offerList);
			startActivity(loginIntent);
			// Finishing keeps the back button from returning here.
			finish();
			break;

		case R.id.skiplogin:
			// Skip sends an empty name and email with unknown gender and code 3.
			showProgress();
			gender = -1;
			nameStr = "";
			emailStr = "";
			sendLoginReq(nameStr, emailStr, gender, 3);
			break;
		}
	}

	private GoogleApiClient buildGoogleApiClient() {
		return new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.build();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(TAG, "onConnected");

		// The account name serves as the email; when it is empty, no request is sent.
		emailStr = Plus.AccountApi.getAccountName(mGoogleApiClient);
		if (!TextUtils.isEmpty(emailStr)) {
			nameStr = "";
			gender = -1;
			// If reading the profile fails, the request still goes out with the email, an empty
			// name and gender -1.
			try {
				Person currentUser = Plus.PeopleApi
						.getCurrentPerson(mGoogleApiClient);
				if (currentUser != null) {
					nameStr = currentUser.getDisplayName();
					googleUserId = currentUser.getId();
					gender = CommonUtilities.getGender(currentUser.getGender());
					Log.i(TAG, "G+ Name " + nameStr);
					Log.i(TAG, "G+ Gender " + gender);
					Log.i(TAG, "G+ email " + emailStr);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			sendLoginReq(nameStr, emailStr, gender, 2);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

		Log.i(TAG, "G+ onConnectionFailed: ConnectionResult.getErrorCode() = "
				+ result.getErrorCode());
		// Closes any dialog opened by a Google+ tap, since this attempt has ended.
		dismissProgress();
		// While a resolution screen is showing, new failures are ignored; otherwise the resolution
		// and error code are kept for the next tap.
		if (mSignInProgress != STATE_IN_PROGRESS) {

			mSignInIntent = result.getResolution();
			mSignInError = result.getErrorCode();

			if (mSignInProgress == STATE_SIGN_IN) {
				// STATE_SIGN_IN indicates the user already clicked the sign in
				// button
				// so we should continue processing errors until the user is
				// signed in
				// or they click cancel.
				resolveSignInError();
			}
		}
	}

	private void resolveSignInError() {
		if (mSignInIntent != null) {
			try {
				// Set before launching, so onConnectionFailed ignores failures until
				// onActivityResult runs.
				mSignInProgress = STATE_IN_PROGRESS;
				startIntentSenderForResult(mSignInIntent.getIntentSender(),
						RC_SIGN_IN, null, 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				Log.i(TAG,
						"Sign in intent could not be sent: "
								+ e.getLocalizedMessage());
				e.printStackTrace();
				// If the intent cannot be sent, the state returns to SIGN_IN and the client
				// reconnects, so the next failure is resolved at once.
				mSignInProgress = STATE_SIGN_IN;
				mGoogleApiClient.connect();
			}
		} else {
			dismissProgress();
			showErrorDialog(DIALOG_PLAY_SERVICES_ERROR);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		switch (requestCode) {
		case RC_SIGN_IN:
			// RESULT_OK means the user fixed the problem, so later errors keep being resolved; any
			// other result stops the sign-in.
			if (responseCode == RESULT_OK) {
				mSignInProgress = STATE_SIGN_IN;
			} else {
				mSignInProgress = STATE_DEFAULT;
			}
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
			break;
		}
		// Every result, RC_SIGN_IN included, also goes to the Facebook session so its login flow
		// can finish.
		Session.getActiveSession().onActivityResult(this, requestCode,
				responseCode, intent);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// A suspended connection is restarted right away.
		mGoogleApiClient.connect();
	}

	protected void showErrorDialog(int errorCode) {
		switch (errorCode) {

		case DIALOG_PLAY_SERVICES_ERROR:
			// Recoverable errors get the Play services dialog, whose result returns under
			// RC_SIGN_IN, and cancelling it resets the state.
			if (GooglePlayServicesUtil.isUserRecoverableError(mSignInError)) {
				Dialog d = GooglePlayServicesUtil.getErrorDialog(mSignInError,
						this, RC_SIGN_IN,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								Log.e(TAG,
										"Google Play services resolution cancelled");
								mSignInProgress = STATE_DEFAULT;
							}
						});
				d.show();
			} else {
				// Unrecoverable errors get a plain message, and closing it resets the state.
				new AlertDialog.Builder(this)
						.setMessage(R.string.play_services_error)
						.setPositiveButton(R.string.close,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Log.e(TAG,
												"Google Play services error could not be "
														+ "resolved: "
														+ mSignInError);
										mSignInProgress = STATE_DEFAULT;
									}
								}).create().show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs from onCreate and on every Facebook status change; only an open session goes on to
	 * logincomplete.
	 */
	final void updateView() {
		Session session = Session.getActiveSession();
		Log.i(TAG, "=" + session);
		if (session.isOpened()) {
			Log.i(TAG, "Logged in...");

			logincomplete(session);
		} else {
			Log.i(TAG, "Logged out...");

		}
	}

	private void onClickLogin() {
		Session session = Session.getActiveSession();
		// A session that is neither opened nor closed can be opened in place; otherwise
		// openActiveSession creates and opens a new active session, allowing the login UI.
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(this).setPermissions(
					PERMISSIONS).setCallback(statusCallback));
		} else {
			Session.openActiveSession(this, true, PERMISSIONS, statusCallback);
		}

	}

	private void logincomplete(final Session session) {
		Log.i(TAG, "enter into logincomplete() waiting for callback");
		// Fetches the signed-in user's profile asynchronously, and the result comes back to the
		// callback below.
		Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				Log.i(TAG, "got callback onCompleted user = " + user
						+ "response = " + response);
				try {
					if (user == null) {
						Toast.makeText(
								LoginWithSocialActivity.this,
								"Sorry! failed to connect with facebook. Please try again.",
								Toast.LENGTH_SHORT).show();
					} else {
						// Without the email permission, nothing is sent and the user is asked to
						// try again.
						if (session.isPermissionGranted("email")) { // check for
																	// email
																	// permission

							emailStr = user.asMap().get("email").toString();
							gender = CommonUtilities.getGender(user.asMap().get("gender").toString());
							nameStr = user.getName();
							facebookUserId = user.getId();
							Log.i(TAG, "Facebook Name " + nameStr);
							Log.i(TAG, "Facebook Gender " + user.asMap().get("gender"));
							Log.i(TAG, "Facebook email " + emailStr);
							// The request is sent only with a non-empty email, using code 1.
							if(!TextUtils.isEmpty(emailStr)) {
								sendLoginReq(nameStr, emailStr, gender, 1);
							}

						} else {
							Toast.makeText(
									LoginWithSocialActivity.this,
									"Permission is not granted. Please try again.",
									Toast.LENGTH_SHORT).show();
						}

						// clear the session so that user can login again
						// if required or else the email permission cannot
						// be asked twice
						try {
							session.closeAndClearTokenInformation();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).executeAsync();
	}

	/**
	 * Called by ResponseHandler when the server rejects a login. It clears the chosen Google
	 * account and reconnects, and it resets the state so the next failure is stored rather than
	 * resolved at once.
	 */
	public void handleGoogleClient() {
		try {
			if (mGoogleApiClient != null) {
				mGoogleApiClient.clearDefaultAccountAndReconnect();
				mSignInProgress = STATE_DEFAULT;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	final void sendLoginReq(String name, String email, int gender, int signin_with) {
		// Stored before sending because ResponseHandler reads it from the activity when the reply
		// arrives.
		this.signin_with = signin_with;
		showProgress();
		Controller controller = new Controller();
		controller.sendSocialogin(handler, name, email, "", gender, signin_with);
	}

	void showProgress() {
		try {
			// For example, a skip tap calls this and then sendLoginReq calls it again, and only
			// one dialog appears.
			if (progress == null) {
				progress = ProgressDialog.show(this, null, "Please wait...");
				progress.setCancelable(false);
			}
		} catch (Exception e) {
		}
	}

	void dismissProgress() {
		try {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Used for the server's 402 status. OK opens LoginWithMobileActivity with the offers, clears
	 * the activities above it and finishes this one; Not Now only closes the dialog.
	 */
	void showAlert(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Intent intent = new Intent(LoginWithSocialActivity.this,
						LoginWithMobileActivity.class);
				intent.putParcelableArrayListExtra("offer_list", _offerList);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setTitle(title).setMessage(msg).setCancelable(true).show();

	}
}
