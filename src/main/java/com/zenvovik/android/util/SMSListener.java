/*
 * Listens for incoming SMS broadcasts for LoginWithMobileActivity and hands it the digits of the
 * first message that mentions "Zenvovik". The activity is given through the constructor, and
 * onSMSReceived is called at most once per broadcast because the loop stops at the first match.
 */
package com.zenvovik.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.zenvovik.android.ui.LoginWithMobileActivity;

public class SMSListener extends BroadcastReceiver {

	private final String TAG = "ZenvoVik_"
			+ SMSListener.class.getSimpleName();
	private LoginWithMobileActivity loginActivity;

	public SMSListener(LoginWithMobileActivity loginActivity) {
		this.loginActivity = loginActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive()");

		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				try {
					// A delivery can carry several PDUs, each decoded separately; a missing "pdus"
					// extra throws at its length and is caught below.
					Object[] pdus = (Object[]) bundle.get("pdus");
					SmsMessage[] messages = new SmsMessage[pdus.length];
					Log.i(TAG, "How many messages ? " + messages.length);
					
					for (int i = 0; i < messages.length; i++) {
						messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

						String senderNumber = messages[i]
								.getOriginatingAddress();
						String sms = messages[i].getMessageBody();
						
						Log.i(TAG, "Message from " + senderNumber);
						Log.i(TAG, "Message Body length " + (sms != null ? sms.length() : 0));

						// Verification SMS: keep only the digits of the code
						if (this.loginActivity != null && sms != null && sms.contains("Zenvovik")) {
							// Every run of non-digits is removed, so "Zenvovik code 4821" gives
							// "4821", and two separate numbers in the text are joined into one
							// string.
							sms = sms.replaceAll("\\D+","");
							this.loginActivity.onSMSReceived(sms);
							break;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "Error Msg " + e.getMessage());
				}
			}
		}

	}
}
