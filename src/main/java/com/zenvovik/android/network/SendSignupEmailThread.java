package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

class SendSignupEmailThread extends Thread {
    final Controller controller;
    final Handler handler;
    final String email;
    final int signWith;
    final String name;
    final String password;

    SendSignupEmailThread(Controller controller, String email, int signWith, String name, String password, Handler handler) {
        this.controller = controller;
        this.email = email;
        this.signWith = signWith;
        this.name = name;
        this.password = password;
        this.handler = handler;
    }

    /**
     * Whatever the request holds is POSTed in the body, not the URL, because only GET_FYBER_OFFERS
     * uses a query string. The reply posts as SEND_SIGNUP_EMAILLINK, including on failure.
     */
    public void run() {
        Request request = new Request();
        request.sendSignupEmail(this.email, this.signWith, this.name, this.password);
        Response response = new HttpSender().handleRequestData(SEND_SIGNUP_EMAILLINK, request);
        Message message = new Message();
        message.what = SEND_SIGNUP_EMAILLINK;
        message.obj = response;
        this.handler.sendMessage(message);
    }
}
