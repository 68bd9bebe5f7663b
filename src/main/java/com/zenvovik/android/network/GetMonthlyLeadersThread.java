/*
 * Fetches one page of the monthly leader list off the caller's thread and posts the Response to
 * the Handler as GET_MONTHLY_LEADERS. It works like the daily and weekly leader threads; only the
 * request call and the code differ.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

class GetMonthlyLeadersThread extends Thread {
    final Controller controller;
    final Handler handler;
    final int page;

    GetMonthlyLeadersThread(Controller controller, int page, Handler handler) {
        this.controller = controller;
        this.page = page;
        this.handler = handler;
    }

    public void run() {
        Request request = new Request();
        request.getMonthlyLeaders(this.page);
        Response response = new HttpSender().handleRequestData(GET_MONTHLY_LEADERS, request);
        Message message = new Message();
        message.what = GET_MONTHLY_LEADERS;
        message.obj = response;
        this.handler.sendMessage(message);
    }
}
