/*
 * Fetches one page of the daily leader list on a worker thread. It hands the Response to the
 * Handler as a message whose what is GET_DAILY_LEADERS.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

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
        // page is passed as given, with no range check here.
        request.getDailyLeaders(this.page);
        Response response = new HttpSender().handleRequestData(GET_DAILY_LEADERS, request);
        Message message = new Message();
        message.what = GET_DAILY_LEADERS;
        message.obj = response;
        this.handler.sendMessage(message);
    }
}
