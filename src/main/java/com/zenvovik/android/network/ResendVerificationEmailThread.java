package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class ResendVerificationEmailThread extends Thread {
    final Controller controller;
    final Handler handler;

    ResendVerificationEmailThread(Controller controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    public void run() {
        Request request = new Request();
        request.resendVerificationEmail();
        Response response = new HttpSender().handleRequestData(113, request);
        Message message = new Message();
        message.what = 113;
        message.obj = response;
        this.handler.sendMessage(message);
    }
}
