/*
 * When run as a thread, builds a getBalance Request, sends it through HttpSender and posts the
 * Response to the Handler as a Message tagged GET_BALANCE, for the receiving thread to dispatch.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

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
        Response response = new HttpSender().handleRequestData(GET_BALANCE, request);
        Message message = new Message();
        message.what = GET_BALANCE;
        message.obj = response;
        this.handler.sendMessage(message);
    }
}
