// Stand-in for the Woobi offer wall: no ad server, so no offer is available and nothing is shown.
package com.woobi;

import android.content.Context;
import android.util.Log;

public class Woobi {
    public static void init(Context context, String appId) {
    }

    public static void showOffers(Context context, String appId, String clientId) {
        Log.i("Woobi", "No offers available for app " + appId + ", client " + clientId);
    }
}
