package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class GetDailyBonusIsParticipatedThread extends Thread {
    final Controller controller;
    final Handler handler;

    GetDailyBonusIsParticipatedThread(Controller controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    public void run() {
        Request request = new Request();
        request.getDailybonusIsparticipeted();
        Response response = new HttpSender().handleRequestData(154, request);
        Message message = new Message();
        message.what = 154;
        message.obj = response;
        this.handler.sendMessage(message);
    }
}
