// Stand-in for Google Analytics v3 CampaignTrackingReceiver: keeps each install referrer in memory.
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    public static final List<String> referrers = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            // The real receiver starts its tracking service; this one only stores the referrer.
            referrers.add(intent.getStringExtra("referrer"));
        }
    }
}
