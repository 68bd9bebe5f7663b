// Stand-in for Freshdesk Mobihelp's connectivity receiver: the stand-in Mobihelp queues no
// tickets, so there is nothing to send when the network comes back.
package com.freshdesk.mobihelp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
