package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class SendNetworkChangeThread extends Thread {
    final Controller controller;
    final Handler handler;
    final int sendtype;

    SendNetworkChangeThread(Controller controller, int sendtype, Handler handler) {
        this.controller = controller;
        this.sendtype = sendtype;
        this.handler = handler;
    }

    public void run() {
        Request request = new Request();
        request.sendNetworkConnectivityChange(this.sendtype);
        Response response = new HttpSender().handleRequestData(155, request);
        Message message = new Message();
        message.what = 155;
        message.obj = response;
        this.handler.sendMessage(message);
    }
}
