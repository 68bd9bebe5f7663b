/*
 * Turns incoming Parse push payloads into system notifications and stored message rows, and opens
 * BaseActivity when one is tapped. onPushReceive keeps the Context in mContext, then
 * checkExtrasFrom parses the JSON payload and either shows a plain alert or passes a
 * status-bearing object to parseAndSend, which reads fields by status, posts through
 * sendNotification and writes a DBAdapter row. sendNotification points the tap back at this
 * receiver, so onPushOpen later starts the activity with the same extras. mContext must be set by
 * onPushReceive before the two private helpers run.
 */
package com.zenvovik.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenvovik.android.R;
import com.zenvovik.android.ui.BaseActivity;
import com.zenvovik.android.ui.MainApplication;
import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends ParsePushBroadcastReceiver {
	/**
	 * Extra key whose string value is the push's JSON payload; checkExtrasFrom reads it.
	 */
	public static final String PARSE_EXTRA_DATA_KEY = "com.parse.Data";

	private NotificationManager mNotificationManager;
	/**
	 * Context of the latest onPushReceive call, read by sendNotification and parseAndSend instead
	 * of being passed to them.
	 */
	private Context mContext;
	private final String TAG = "ZenvoVik_"
			+ PushReceiver.class.getSimpleName();

	/**
	 * Values of the payload's "status" field; parseAndSend compares them ignoring case, and
	 * COMPAIGN and CAMPAIGN lead to the same branch.
	 */
	public interface PushStatus {
		public static final String COMPAIGN = "compaign";
		public static final String BALANCE = "balance";
		public static final String RECHARGE = "recharge";
		public static final String CAMPAIGN = "campaign";
		public static final String MESSAGE_CENTER = "message_center";
		public static final String TRACKING = "tracking";
		public static final String INVITE = "invite";
		public static final String WALLET_HISTORY = "wallet_history";
		public static final String DOWNLOAD_HISTORY = "download_history";
		public static final String PREV_CONTEST = "prev_contest";
		public static final String NEXT_CONTEST = "next_contest";
		public static final String CURRENT_CONTEST = "current_contest";
		public static final String SHARE_OFFER = "share_offer";
	}

	@Override
	protected void onPushDismiss(Context context, Intent intent) {
		super.onPushDismiss(context, intent);
		Log.i(TAG, "onPushDismiss " + intent.getAction());
	}

	/**
	 * Does not call super; instead it records the open with Parse analytics and reuses the tapped
	 * intent, extras included, to start BaseActivity. NEW_TASK is needed because a receiver
	 * Context has no task of its own, and CLEAR_TOP removes activities above an existing
	 * BaseActivity instead of stacking a second one.
	 */
	@Override
	protected void onPushOpen(Context context, Intent intent) {
		Log.i(TAG, "onPushOpen " + intent.getAction());
		ParseAnalytics.trackAppOpenedInBackground(intent);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, BaseActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Payloads are handled only when the intent has extras and PrefHelper reports the user as
	 * registered; otherwise the push is dropped and no notification is shown.
	 */
	@Override
	protected void onPushReceive(Context context, Intent intent) {
		Log.i(TAG, "onPushReceive " + intent.getAction());
		// Stored first because every helper below reads mContext rather than taking a Context
		// argument.
		mContext = context;
		Bundle extras = intent.getExtras();

		if (extras != null) {
			if ((new PrefHelper(mContext)).getRegister()) {
				checkExtrasFrom(intent);
			}
		}
	}


	/**
	 * Shows a notification that dismisses itself on tap, has expandable big text, and uses the
	 * given intent as its tap action.
	 */
	private void sendNotification(int id, String title, String msg,
			Intent inputIntent) {
		// Routed back through this receiver so onPushOpen handles the tap
		inputIntent.setAction("com.parse.push.intent.OPEN");
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Each notification its own request code, so a later push does not replace the extras of an earlier one
		int notificationId = (int) System.currentTimeMillis();
		PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, notificationId,
				inputIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				mContext).setSmallIcon(R.drawable.app_icon).setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg).setAutoCancel(true);

		builder.setContentIntent(contentIntent);
		// DEFAULT_ALL turns on the default sound, vibration and lights.
		builder.setDefaults(Notification.DEFAULT_ALL);
		// The same time-based id is used here, so each push appears as a separate notification
		// rather than replacing the previous one.
		mNotificationManager.notify(notificationId, builder.build());
	}

	/**
	 * Accepts two payload shapes: an "alert" object with "status", or "status" at top level, both
	 * go to parseAndSend, while a string "alert" becomes a plain notification titled "ZenvoVik"
	 * when no "title" is given. An alert object without "status", or a payload with neither key,
	 * produces nothing, and malformed JSON is only logged.
	 */
	private void checkExtrasFrom(Intent intent) {
		String pushData = intent.getExtras().getString(PARSE_EXTRA_DATA_KEY);
		String Title = "";
		JSONObject jData = null;

		if (pushData != null) {
			try {
				jData = new JSONObject(pushData);
				Log.i(TAG, "Json Data = " + jData.toString());
				if (jData.has("alert")) {
					try {
						// getJSONObject throws when "alert" holds a string, which is how the catch
						// below tells the plain-text form apart.
						JSONObject jAlert = jData.getJSONObject("alert");

						if(jAlert.has("status")){
							parseAndSend(intent, jAlert);
						}
					} catch (JSONException e) {
						// "alert" is a plain string rather than an object
						String message = jData.getString("alert");
						Title = ((jData.has("title")) ? jData
								.getString("title") : "ZenvoVik");

						// Copied into the intent extras so the activity started from the tap can
						// read it.
						if (jData.has("apptentive")) {
							intent.putExtra("apptentive",
									jData.getString("apptentive"));
						}

						sendNotification(0, Title, message, intent);
					}
				} else if (jData.has("status")) {
					parseAndSend(intent, jData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Dispatches on "status" ignoring case; an unknown status does nothing. Each required field is
	 * read before sendNotification, so a payload missing one, for example a campaign without
	 * "button2", throws, is logged, and yields neither a notification nor a database row.
	 */
	private void parseAndSend(Intent intent, JSONObject jData) {
		// Optional "wifi" flag stored with campaign, tracking and share-offer rows; it stays 0
		// when absent and for every other status.
		int wifi =0;
		try {
			String status = jData.getString("status");
			DBAdapter db = null;

			if (status.equalsIgnoreCase(PushStatus.BALANCE)) {
				String message = jData.getString("message");
				String title = jData.getString("title");

				sendNotification(1, title, message, intent);

				// Balance and recharge pushes also make a live BaseActivity refresh its balance;
				// when the application holds none, only the notification and the row are made.
				MainApplication app = (MainApplication) mContext
						.getApplicationContext();
				if (app.getBaseActivity() != null) {
					BaseActivity activity = app.getBaseActivity();
					activity.getBalance();
				}

				// Each branch opens, writes and closes its own DBAdapter; the three string slots
				// after message hold a link and two button texts, or empty strings when the status
				// has none.
				db = new DBAdapter(mContext);
				db.insertMessage(status, title, message, "", "", "", 0);
				db.close();

			} else if (status.equalsIgnoreCase(PushStatus.RECHARGE)) {
				String message = jData.getString("message");
				String title = jData.getString("title");

				sendNotification(2, title, message, intent);

				MainApplication app = (MainApplication) mContext
						.getApplicationContext();
				if (app.getBaseActivity() != null) {
					BaseActivity activity = app.getBaseActivity();
					activity.getBalance();
				}

				db = new DBAdapter(mContext);
				db.insertMessage(status, title, message, "", "", "", 0);
				db.close();

			} else if (status.equalsIgnoreCase(PushStatus.COMPAIGN) || status.equalsIgnoreCase(PushStatus.CAMPAIGN)) {
				String title = jData.getString("title");
				String message = jData.getString("message");
				String link = jData.getString("link");
				String button1 = jData.getString("button1");
				String button2 = jData.getString("button2");

				if (jData.has("wifi")) {
					wifi = jData.getInt("wifi");
				}

				sendNotification(3, title, message, intent);

				db = new DBAdapter(mContext);
				db.insertMessage(status, title, message, link, button1,
						button2, wifi);
				db.close();

			} else if (status.equalsIgnoreCase(PushStatus.MESSAGE_CENTER)) {
				String title = jData.getString("title");
				String message = jData.getString("message");

				sendNotification(4, title, message, intent);

				db = new DBAdapter(mContext);
				db.insertMessage(status, title, message, "", "", "", 0);
				db.close();

			} else if (status.equalsIgnoreCase(PushStatus.TRACKING)) {
				String title = jData.getString("title");
				String message = jData.getString("message");
				String link = jData.getString("link");

				if (jData.has("wifi")) {
					wifi = jData.getInt("wifi");
				}

				sendNotification(5, title, message, intent);

				db = new DBAdapter(mContext);
				db.insertMessage(status, title, message, link, "", "", wifi);
				db.close();

			} else if (status.equalsIgnoreCase(PushStatus.INVITE)) {
				String title = jData.getString("title");
				String message = jData.getString("message");

				sendNotification(6, title, message, intent);

				db = new DBAdapter(mContext);
				db.insertMessage(status, title, message, "", "", "", 0);
				db.close();

			} else if (status.equalsIgnoreCase(PushStatus.WALLET_HISTORY)) {
				String title = jData.getString("title");
				String message = jData.getString("message");

				sendNotification(8, title, message, intent);

				db = new DBAdapter(mContext);
				db.insertMessage(status, title, message, "", "", "", 0);
				db.close();

			} else if (status.equalsIgnoreCase(PushStatus.DOWNLOAD_HISTORY)) {
				String title = jData.getString("title");
				String message = jData.getString("message");

				sendNotification(9, title, message, intent);

				db = new DBAdapter(mContext);
				db.insertMessage(status, title, message, "", "", "", 0);
				db.close();

			} else if (status.equalsIgnoreCase(PushStatus.CURRENT_CONTEST)) {
				String title = jData.getString("title");
				String message = jData.getString("message");

				sendNotification(10, title, message, intent);

				db = new DBAdapter(mContext);
				db.insertMessage(status, title, message, "", "", "", 0);
				db.close();

			} else if (status.equalsIgnoreCase(PushStatus.NEXT_CONTEST)) {
				String title = jData.getString("title");
				String message = jData.getString("message");

				sendNotification(11, title, message, intent);

				db = new DBAdapter(mContext);
				db.insertMessage(status, title, message, "", "", "", 0);
				db.close();

			} else if (status.equalsIgnoreCase(PushStatus.PREV_CONTEST)) {
				String title = jData.getString("title");
				String message = jData.getString("message");

				sendNotification(12, title, message, intent);

				db = new DBAdapter(mContext);
				db.insertMessage(status, title, message, "", "", "", 0);
				db.close();

			} else if (status.equalsIgnoreCase(PushStatus.SHARE_OFFER)) {
				String title = jData.getString("title");
				String message = jData.getString("message");
				String teaser = jData.getString("teaser");
				String link = jData.getString("link");
				String hires = jData.getString("hires");

				if (jData.has("wifi")) {
					wifi = jData.getInt("wifi");
				}

				sendNotification(16, title, message, intent);

				db = new DBAdapter(mContext);
				// Here hires and teaser fill the slots that campaign rows use for button1 and
				// button2.
				db.insertMessage(status, title, message, link, hires, teaser,
						wifi);
				db.close();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
