/*
 * Shows a credit message with two buttons, one to rate the app in the store and one to share an
 * invite. The invite link and share text start from values cached in PrefHelper, with a built-in
 * share text as the fallback. A getInviteLink request is sent at once, and ResponseHandler
 * overwrites the fields and the cache with any usable values it returns. The share button joins
 * the share text and link as they stand when tapped, so a tap before the response uses the cached
 * values.
 */
package com.zenvovik.android.ui;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvovik.android.R;
import com.zenvovik.android.network.Controller;
import com.zenvovik.android.network.Response;
import com.zenvovik.android.util.PrefHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class CreditRateActivity extends ActionBarActivity implements View.OnClickListener{

	TextView creditMsg;
	Button share,rateus;
	/**
	 * Read by onClick when a button is tapped. They start from cached preferences and are replaced
	 * by the handler when the invite request succeeds.
	 */
	String link,share_text;
	/**
	 * Receives the invite-link result and writes into link and share_text on this activity.
	 */
	ResponseHandler handler = new ResponseHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903067);
		if (getSupportActionBar() != null) {
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			String title = getIntent().getStringExtra("title");
			if(!TextUtils.isEmpty(title))
				actionBar.setTitle(title);
		}
		
		creditMsg = (TextView) findViewById(R.id.credit_msg_tv);
		share = (Button) findViewById(R.id.invite_button);
		share.setOnClickListener(this);
		rateus = (Button) findViewById(R.id.rateus_button);
		rateus.setOnClickListener(this);
		String message = getIntent().getStringExtra("message");
		// The literal string null counts as a missing message, which leaves the layout's own text
		// in place.
		if(!TextUtils.isEmpty(message) && !"null".equalsIgnoreCase(message))
			creditMsg.setText(message);
		
		PrefHelper helper = new PrefHelper(MainApplication.applicationContext);
		// The empty default means a share made before any link was cached sends the share text
		// alone.
		link = helper.getString("prefinvitelink", "");
		share_text = helper.getString("prefsharetext", "Just discovered Free Mobile Recharge - ZenvoVik app which offers free mobile recharge. Install it and give it a try");
		//Call invite api
		Controller ctrl = new Controller();
		// Nothing waits on this request. If it fails, the cached values stay in use.
		ctrl.getInviteLink(handler);	
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}


	@Override
	public void onClick(View v) {
		Intent intent;
		String finalmsg = null;
		// No separator is added, so any space between the text and the link must come from the
		// share text itself.
		finalmsg = share_text +link;
		switch (v.getId()) {
		case R.id.rateus_button:
			// The market URI needs an app that can handle it. If starting that app throws, the
			// error is swallowed and the events are still logged.
			try {
				final Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (Exception e) {
			}
			sendEvent("credit_rate_us");
			trackMixPanel("Rate Us", "Credit");
			break;

		case R.id.invite_button:
			// Wrapping the intent in a chooser lets the user pick any app that accepts plain text.
			intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, finalmsg);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "ZenvoVik");
			startActivity(Intent.createChooser(intent, "Share with"));
			sendEvent("credit_share");
			trackMixPanel("Share", "Credit");
			break;
		default:
			break;
		}
	}

	/**
	 * Logs a button_press event under category ui_action with the given label.
	 */
	private void sendEvent(String label) {
		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createEvent("ui_action", "button_press", label, null).build());
	}
	
	void trackMixPanel(String action, String from) {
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
		super.onDestroy();
	}

	static class ResponseHandler extends Handler {
		final CreditRateActivity outer; 
		ResponseHandler(CreditRateActivity inner) {
			outer = inner;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int cmd = msg.what;
			Response resp = (Response) msg.obj;
			switch (cmd) {
			case GET_INVITE_LINK:
				// Values are applied only when there is no error message, the HTTP status is 200
				// and the body status is 200. Any other result is dropped without notice.
				if(TextUtils.isEmpty(resp.errorMessage)) {
					if(200 == resp.httpStatus) {
						if (200 == resp.status) {
							PrefHelper helper = new PrefHelper(MainApplication.applicationContext);
							// Each field is saved only when it is non-empty and not the literal
							// null, so a partial response keeps the earlier cached values for the
							// rest. Only the link and share text also update this screen; the
							// other values are only cached.
							if(!TextUtils.isEmpty(resp.personal_link) && !"null".equalsIgnoreCase(resp.personal_link)) {
								outer.link = resp.personal_link;
								helper.setString("prefinvitelink", resp.personal_link);
							}
							if(!TextUtils.isEmpty(resp.invite_text) && !"null".equalsIgnoreCase(resp.invite_text)) {
								helper.setString("prefinvitetext", resp.invite_text);
							}
							if(!TextUtils.isEmpty(resp.share_text) && !"null".equalsIgnoreCase(resp.share_text)) {
								outer.share_text = resp.share_text;
								helper.setString("prefsharetext", resp.share_text);
							}
							if(!TextUtils.isEmpty(resp.invite_id) && !"null".equalsIgnoreCase(resp.invite_id)) {
								helper.setString("prefinviteid", resp.invite_id);
							}
							if(!TextUtils.isEmpty(resp.invite_btn_text) && !"null".equalsIgnoreCase(resp.invite_btn_text)) {
								helper.setString("prefinvitebtntext", resp.invite_btn_text);
							}
							if(!TextUtils.isEmpty(resp.invite_title) && !"null".equalsIgnoreCase(resp.invite_title)) {
								helper.setString("prefinvitetitletext", resp.invite_title);
							}
							// The verification flag is stored on every successful response. The
							// auth token is stored only if it is non-empty and not the string
							// false.
							helper.setBoolean("isverify", resp.verifystatus);
							if(!TextUtils.isEmpty(resp.authtoken) && !resp.authtoken.equalsIgnoreCase("false"))
								helper.setString("authtoken", resp.authtoken);								
						} 
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	

}
