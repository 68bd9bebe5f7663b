/*
 * Reports the given network type to the server in the background and posts the Response to the
 * Handler under SEND_NETWORK_CHANGES.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

class SendNetworkChangeThread extends Thread {
    final Controller controller;
    final Handler handler;
    final int networkType;

    SendNetworkChangeThread(Controller controller, int networkType, Handler handler) {
        this.controller = controller;
        this.networkType = networkType;
        this.handler = handler;
    }

    public void run() {
        Request request = new Request();
        request.sendNetworkConnectivityChange(this.networkType);
        // networkType is passed as given, and HttpSender still adds uid and authtoken, which ties
        // the report to the stored user.
        Response response = new HttpSender().handleRequestData(SEND_NETWORK_CHANGES, request);
        Message message = new Message();
        message.what = SEND_NETWORK_CHANGES;
        message.obj = response;
        this.handler.sendMessage(message);
    }
}
