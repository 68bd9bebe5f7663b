package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

class SendSignupEmailThread extends Thread {
    final Controller controller;
    final Handler handler;
    final String name;
    final int gender;
    final String email;
    final String password;

    SendSignupEmailThread(Controller controller, String name, int gender, String email, String password, Handler handler) {
        this.controller = controller;
        this.name = name;
        this.gender = gender;
        this.email = email;
        this.password = password;
        this.handler = handler;
    }

    public void run() {
        Request request = new Request();
        request.sendSignupEmail(this.name, this.gender, this.email, this.password);
        Response response = new HttpSender().handleRequestData(SEND_SIGNUP_EMAILLINK, request);
        Message message = new Message();
        message.what = SEND_SIGNUP_EMAILLINK;
        message.obj = response;
        this.handler.sendMessage(message);
    }
}
