package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class GetBalanceThread extends Thread {
    final Controller controller;
    final Handler handler;

    GetBalanceThread(Controller controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    public void run() {
        Request request = new Request();
        request.getBalance();
        Response response = new HttpSender().handleRequestData(106, request);
        Message message = new Message();
        message.what = 106;
        message.obj = response;
        this.handler.sendMessage(message);
    }
}
