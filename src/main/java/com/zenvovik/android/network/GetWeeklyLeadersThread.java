/*
 * Fetches one page of the weekly leader list on a worker thread and hands the Response to the
 * Handler as GET_WEEKLY_LEADERS.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

class GetWeeklyLeadersThread extends Thread {
    final Controller controller;
    final Handler handler;
    final int page;

    GetWeeklyLeadersThread(Controller controller, int page, Handler handler) {
        this.controller = controller;
        this.page = page;
        this.handler = handler;
    }

    public void run() {
        Request request = new Request();
        // page is fixed at construction, so each page needs a new thread; a Thread can only be
        // started once anyway.
        request.getWeeklyLeaders(this.page);
        Response response = new HttpSender().handleRequestData(GET_WEEKLY_LEADERS, request);
        Message message = new Message();
        message.what = GET_WEEKLY_LEADERS;
        message.obj = response;
        this.handler.sendMessage(message);
    }
}
