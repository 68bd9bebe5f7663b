/*
 * Sends the request built by getDailybonusIsparticipeted on a worker thread. The Response is
 * posted to the Handler under GET_DAILY_BONUS_IS_PARTICIPATED.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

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
        // A new HttpSender per call is enough, because it has no fields and reads the base URL and
        // credentials from preferences on every call.
        Response response = new HttpSender().handleRequestData(GET_DAILY_BONUS_IS_PARTICIPATED, request);
        Message message = new Message();
        message.what = GET_DAILY_BONUS_IS_PARTICIPATED;
        message.obj = response;
        this.handler.sendMessage(message);
    }
}
