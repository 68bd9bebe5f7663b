/*
 * Shows an invite screen whose texts and share link are first taken from saved preferences and
 * then refreshed from the server. onCreateView fills the views from PrefHelper, falling back to
 * built-in defaults. onStart asks Controller for the invite link. ResponseHandler then overwrites
 * each field, view and preference for which the reply carries a non-empty value other than "null".
 * onClick joins share_text and link and sends them to a named app package or to the system
 * chooser, logging an analytics event for each button.
 */
package com.zenvovik.android.ui;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovik.android.R;
import com.zenvovik.android.network.Controller;
import com.zenvovik.android.network.Response;
import com.zenvovik.android.util.PrefHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class FragmentInvite extends Fragment implements View.OnClickListener {
	
	/**
	 * The handler writes to tvInvite, share and shareamt, which onCreateView assigns before
	 * onStart sends the request.
	 */
	private ResponseHandler handler = new ResponseHandler(this);
	private Button sharewhatsapp;
	private Button sharefacebook;
	Button share;
	TextView shareamt;
	/**
	 * Empty until a link has been saved or returned by the server; shares then carry only
	 * share_text.
	 */
	String link;
	String share_text;
	TextView tvInvite;
	String invite_text;
	String btn_text;
	String shareamt_txt;
	
	public static FragmentInvite newInstance() {		
		FragmentInvite f = new FragmentInvite();
		f.setHasOptionsMenu(true);
		return f;
	}

	public FragmentInvite(){
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_invite, null);
		tvInvite = (TextView) v.findViewById(R.id.tvInviteDetails);
		share = (Button) v.findViewById(R.id.Sharebutton);
		share.setOnClickListener(this);
		PrefHelper helper = new PrefHelper(MainApplication.applicationContext);
		// Values saved from the last successful reply show at once; the defaults apply only when
		// nothing has been saved under that key.
		link = helper.getString("prefinvitelink","");
		invite_text = helper.getString("prefinvitetext","Add Rs.2 in your wallet when someone whom you referred downloads ZenvoVik and completes their first transaction. Also, you will keep adding Re.1 for every Rs.10 that your referred friend earns.");
		tvInvite.setText(invite_text);
		share_text = helper.getString("prefsharetext","Just discovered Free Mobile Recharge - ZenvoVik app which offers free mobile recharge. Install it and give it a try");
		btn_text = helper.getString("prefinvitebtntext","Share via Apps");
		share.setText(btn_text);
		sharewhatsapp = (Button) v.findViewById(R.id.Sharebuttonwhatsapp);
		sharewhatsapp.setOnClickListener(this);
		sharefacebook = (Button) v.findViewById(R.id.Sharebuttonfacebook);
		sharefacebook.setOnClickListener(this);
		shareamt = (TextView) v.findViewById(R.id.tvShare);
		shareamt_txt = helper.getString("prefinvitetitletext","");
		shareamt.setText(shareamt_txt);
		return v;
	}

	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onStart(){
		super.onStart();
		// Runs on every start, so each return to the screen fetches the invite data again.
		Controller controller = new Controller();
		controller.getInviteLink(handler);
	}
	@Override
	public void onClick(View v) {
		// The two strings are joined with no separator, so any space between text and link must
		// already be part of the stored text.
		String shareapplink = share_text + link;
		switch (v.getId()) {
		// These two buttons target one app package each; when that app is missing,
		// startShareIntent shows a toast instead.
		case R.id.Sharebuttonwhatsapp:
			sendEvent("invite_share_whatsapp");
			trackMixPanel("Share with whatsapp","Invite");
			startShareIntent("com.whatsapp",shareapplink,getActivity());
			break;

		case R.id.Sharebuttonfacebook:
			sendEvent("invite_share_facebook");
			trackMixPanel("Share with facebook","Invite");
			startShareIntent("com.facebook.katana",shareapplink,getActivity());
			break;
		case R.id.Sharebutton:
			// The chooser offers every app that handles a plain-text ACTION_SEND.
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, shareapplink);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "ZenvoVik");
			try {
				startActivity(Intent.createChooser(intent, "Share with"));
			} catch (Exception e) {
				Toast.makeText(getActivity(), "Share application not found.",
						Toast.LENGTH_LONG).show();
			}
			// Logged after the chooser starts or fails, so a failed share is still counted.
			sendEvent("invite_share_link");
			trackMixPanel("Share","Invite");
			break;
		default:
			break;
		}
	}
	/**
	 * Sends a ui_action / button_press event through the analytics tracker, with action as the
	 * label and no value.
	 */
	private void sendEvent(String action) {
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// MapBuilder.createEvent().build() returns a Map of event fields and values
		// that are set and sent with the hit.
		easyTracker.send(MapBuilder.createEvent("ui_action",     // Event category (required)
				"button_press",  // Event action (required)
				action,   // Event label
				null)            // Event value
				.build()
				);
	}
	void trackMixPanel(String track_txt,String ref){
	}

	/**
	 * Setting the package limits ACTION_SEND to that one app. If it has no matching activity,
	 * startActivity throws ActivityNotFoundException, which is caught here and reported with a
	 * toast.
	 */
	public void startShareIntent(String appPackage, String 
			shareapplink, Context mContext){
		try {
			Intent intent = new Intent();
			intent.setPackage(appPackage);
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "ZenvoVik");
			intent.putExtra(Intent.EXTRA_TEXT, shareapplink);
			mContext.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(mContext, "Share application not found.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Holds the fragment directly and updates its fields and views from replies. Only
	 * GET_INVITE_LINK is acted on; other request codes fall through the switch with no effect.
	 */
	static class ResponseHandler extends Handler{
		
		final FragmentInvite fragment;
		
		ResponseHandler(FragmentInvite in){
			super();
			this.fragment = in;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
	    	int what = msg.what;
	    	Response response = (Response) msg.obj;
	    	
			switch (what) {
			
			case GET_INVITE_LINK:
				// Nothing changes unless there is no error message and both the HTTP status and
				// the body status are 200, so failed replies leave the saved values in place.
				if(TextUtils.isEmpty(response.errorMessage)){
					if(200 == response.httpStatus ){
						if(200 == response.status ){
							PrefHelper helper = new PrefHelper(MainApplication.applicationContext);
							// Each field is applied only when it is non-empty and not the literal
							// string "null", so missing server values never overwrite saved ones.
							// The link, share text and invite id are stored without touching any
							// view; the others also update their view.
							if(!TextUtils.isEmpty(response.personal_link) && !("null".equalsIgnoreCase(response.personal_link))){
								fragment.link = response.personal_link;
								helper.setString("prefinvitelink", response.personal_link);
							}
							if(!TextUtils.isEmpty(response.invite_text) && !("null".equalsIgnoreCase(response.invite_text))){
								fragment.invite_text = response.invite_text;
								fragment.tvInvite.setText(fragment.invite_text);
								helper.setString("prefinvitetext", response.invite_text);
							}
							if(!TextUtils.isEmpty(response.share_text) && !("null".equalsIgnoreCase(response.share_text))){
								fragment.share_text = response.share_text;
								helper.setString("prefsharetext", response.share_text);
							}
							if(!TextUtils.isEmpty(response.invite_id) && !("null".equalsIgnoreCase(response.invite_id))){
								helper.setString("prefinviteid", response.invite_id);
							}
							if(!TextUtils.isEmpty(response.invite_btn_text) && !("null".equalsIgnoreCase(response.invite_btn_text))){
								fragment.btn_text = response.invite_btn_text;
								fragment.share.setText(fragment.btn_text);
								helper.setString("prefinvitebtntext", fragment.btn_text);
							}
							if(!TextUtils.isEmpty(response.invite_title) && !("null".equalsIgnoreCase(response.invite_title))){
								fragment.shareamt_txt = response.invite_title;
								fragment.shareamt.setText(fragment.shareamt_txt);
								helper.setString("prefinvitetitletext", fragment.shareamt_txt);
							}
							// The verify flag is saved on every successful reply. The auth token
							// is saved only when it is non-empty and not "false".
							helper.setBoolean("isverify", response.verifystatus);
		                	if(!TextUtils.isEmpty(response.authtoken) && !(response.authtoken.equalsIgnoreCase("false"))){
		                		helper.setString("authtoken", response.authtoken);
		                	}
						}
					}
				}
			}		
		}
	}
}
