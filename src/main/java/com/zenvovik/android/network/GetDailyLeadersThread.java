package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class GetDailyLeadersThread extends Thread {
    final Controller controller;
    final Handler handler;
    final int page;

    GetDailyLeadersThread(Controller controller, int page, Handler handler) {
        this.controller = controller;
        this.page = page;
        this.handler = handler;
    }

    public void run() {
        Request request = new Request();
        request.getDailyLeaders(this.page);
        Response response = new HttpSender().handleRequestData(150, request);
        Message message = new Message();
        message.what = 150;
        message.obj = response;
        this.handler.sendMessage(message);
    }
}
