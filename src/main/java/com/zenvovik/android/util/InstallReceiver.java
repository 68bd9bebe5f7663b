/*
 * Broadcast receiver that passes every intent to two third-party tracking receivers. For the Play
 * Store install-referrer broadcast, it then saves the referrer in preferences and sends an
 * "install" event through Controller. Each step has its own try/catch, so a failure in one tracker
 * does not stop the next step.
 */
package com.zenvovik.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenvovik.android.network.Controller;
import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.mobileapptracker.Tracker;

public class InstallReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("ZenvoVik_","installReceiver onReceive()");

        try {
            new Tracker().onReceive(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            new CampaignTrackingReceiver().onReceive(context, intent);
        }catch(Exception ex){
            ex.printStackTrace();
        }

		String referrerString = "";
		if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {

			 try{
				 // getStringExtra gives null when the extra is absent, and that null is passed to
				 // setString as is.
				 referrerString = intent.getStringExtra("referrer");
				 PrefHelper helper = new PrefHelper(context);
				 helper.setString("referrer_id", referrerString);

				 // This runs only after the referrer has been written, and a failure here is
				 // caught and logged like the save.
				 new Controller().sendMATVaviaEvents("install");
			 }catch(Exception ex){
				 ex.printStackTrace();
			 }
		}
	}
}
