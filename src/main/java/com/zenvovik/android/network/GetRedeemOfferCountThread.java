package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class GetRedeemOfferCountThread extends Thread {
    final Controller controller;
    final Handler handler;

    GetRedeemOfferCountThread(Controller controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    public void run() {
        Request request = new Request();
        request.getRedeemofferscnt();
        Response response = new HttpSender().handleRequestData(153, request);
        Message message = new Message();
        message.what = 153;
        message.obj = response;
        this.handler.sendMessage(message);
    }
}
