/*
 * Connectivity broadcast receiver. Each broadcast first goes to a support library's receiver.
 * Then, on a connected network and for a registered user, it retries package lists that failed to
 * upload and reports the connection type. Sends go through Controller with the inner handler. Its
 * handleMessage reads the Response and, on success, resets the matching pending list to its
 * default, updates the "isverify" flag and stores any new auth token. The pending lists and the
 * token live in preferences, which both the senders and the handler use.
 */
package com.zenvovik.android.util;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zenvovik.android.network.Controller;
import com.zenvovik.android.network.Response;
import com.zenvovik.android.ui.MainApplication;
import com.freshdesk.mobihelp.receiver.ConnectivityReceiver;

public class NetworkConnectivityListener extends BroadcastReceiver {
	private static final String TAG = "ZenvoVik_" + NetworkConnectivityListener.class.getSimpleName();

	/**
	 * Active network from the current broadcast; it is only read within the same onReceive call.
	 */
	private NetworkInfo mNetworkInfo;
    /**
     * Codes passed to sendNetworkConnectivityChange; 0 means unclassified and is never passed on.
     */
    private static final int NETWORK_TYPE_WIFI = 0x01;
    private static final int NETWORK_TYPE_2G = 0x02;
    private static final int NETWORK_TYPE_3G = 0x03;
    private static final int NETWORK_TYPE_4G = 0x04;

    public NetworkConnectivityListener(){
    	super();
    }

    /**
     * The context is ignored; this builds the same receiver as the no-argument constructor.
     */
    public NetworkConnectivityListener(Context context){
		super();

	}

	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that creates this receiver.
	 */
	private ResponseHandler handler = new ResponseHandler(NetworkConnectivityListener.this);
	
	
	class ResponseHandler extends Handler{

		final NetworkConnectivityListener listener;

		 ResponseHandler(NetworkConnectivityListener networkConnectivityListener){
			 listener=networkConnectivityListener;
		 
		}
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			int messageType = msg.what;

			// Any what value not matched below is ignored.
			Response responseObj = (Response)msg.obj;
			switch (messageType) {

			case SEND_INSTALLED_PACKAGES:
				// Success needs both HTTP 200 and a 200 status in the body; otherwise the pending
				// list is kept and retried on the next connected broadcast.
				if(200 == responseObj.httpStatus && 200 == responseObj.status){
				  PrefHelper prefHelper = new PrefHelper(MainApplication.applicationContext);
                  prefHelper.setBoolean("isverify", responseObj.verifystatus);
					prefHelper.setString("failedtosendpackages",PrefDefaultValues.PREF_FAILED_TO_SEND_PACKAGES_DEFAULT);
					// A token is stored only when it is non-empty and not the literal "false" in
					// any case, so a "FALSE" reply keeps the previous token.
					if(!TextUtils.isEmpty(responseObj.authtoken) && !responseObj.authtoken.equalsIgnoreCase("false")){
                        prefHelper.setString("authtoken",responseObj.authtoken);
                    }
				}
				break;
			case SEND_UNINSTALLED_PACKAGES:
				if(200 == responseObj.httpStatus && 200 == responseObj.status){
					PrefHelper prefHelper = new PrefHelper(MainApplication.applicationContext);
                    prefHelper.setBoolean("isverify", responseObj.verifystatus);
					prefHelper.setString("failedtosenduninstalledpackages",PrefDefaultValues.PREF_FAILED_TO_SEND_PACKAGES_DEFAULT);
					if(!TextUtils.isEmpty(responseObj.authtoken) && !responseObj.authtoken.equalsIgnoreCase("false")){
                        prefHelper.setString("authtoken",responseObj.authtoken);
                    }
				}
				break;
			// A network-change result has no pending list to reset; only the verify flag and token
			// are updated.
			case SEND_NETWORK_CHANGES:
				if(200 == responseObj.httpStatus && 200 == responseObj.status){
					PrefHelper prefHelper = new PrefHelper(MainApplication.applicationContext);
                    prefHelper.setBoolean("isverify", responseObj.verifystatus);
					if(!TextUtils.isEmpty(responseObj.authtoken) && !responseObj.authtoken.equalsIgnoreCase("false")){
                        prefHelper.setString("authtoken",responseObj.authtoken);
                    }
				}
				break;

			}
	    }
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        // This is forwarded before the action check, so the support receiver sees every broadcast
        // this receiver gets.
        new ConnectivityReceiver().onReceive(context, intent);
		String action = intent.getAction();

		if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
        	
            // When the extra is absent it defaults to false, and the decision then rests on the
            // active network being CONNECTED.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            mNetworkInfo = connectivityManager.getActiveNetworkInfo();

            if (!noConnectivity && mNetworkInfo!= null && mNetworkInfo.getState()==NetworkInfo.State.CONNECTED) {
            	Log.i(TAG, "network CONNECTED");

                PrefHelper prefHelper = new PrefHelper(MainApplication.applicationContext);
                // Unregistered users trigger no retries and no network report.
                if(prefHelper.getRegister()) {
                    String failedPkgs = prefHelper.getString("failedtosenduninstalledpackages", PrefDefaultValues.PREF_FAILED_TO_SEND_PACKAGES_DEFAULT);
                    if (!TextUtils.isEmpty(failedPkgs)) {
                        // The uninstalled list is sent before the installed list, and each is sent
                        // only when its stored string is non-empty.
                        new Controller().sendUnInstalledPackages(handler, failedPkgs);
                    }
                    String failedPkgs1 = prefHelper.getString("failedtosendpackages", PrefDefaultValues.PREF_FAILED_TO_SEND_PACKAGES_DEFAULT);
                    if (!TextUtils.isEmpty(failedPkgs1)) {
                        new Controller().sendInstalledPackages(handler, failedPkgs1);
                    }

                    // The connection type is reported only on connected broadcasts and after both
                    // retries are issued.
                    updateNetwokState(context,mNetworkInfo);
                }

            }else{
            	Log.i(TAG, "network DISCONNECTED");
            }
        }

        
	}
	
	private void updateNetwokState(Context context, NetworkInfo networkInfo){
		int type = 0;
		// Example: mobile with LTE gives 4, HSPA or EVDO give 3, EDGE or GPRS give 2, and Wi-Fi
		// gives 1. Other connection types and unlisted mobile subtypes stay 0.
		switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                type = NETWORK_TYPE_WIFI;
                break;
            case ConnectivityManager.TYPE_MOBILE:
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        Log.i(TAG, "network is 2g");
                        type= NETWORK_TYPE_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        Log.i(TAG, "network is 3g");
                        type = NETWORK_TYPE_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        Log.i(TAG, "network is 4g");
                        type = NETWORK_TYPE_4G;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

		// A 0 type skips the report entirely.
		if(type != 0){
			Log.i(TAG, "connectivity type=="+type);
            sendChangeNetwork(type);
		}
	}
	
//Send Network Changes
	private void sendChangeNetwork(int networkType){
		new Controller().sendNetworkConnectivityChange(handler, networkType);
	}
	
}
