/*
 * Runs the daily bonus request in the background and posts the resulting Response to the Handler,
 * keyed by GET_DAILY_BONUS.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

class GetDailyBonusThread extends Thread
{
    final Controller controller;
    final Handler handler;

    GetDailyBonusThread(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.getDailyBonus();
        // The returned Response is never null; connection and JSON errors are stored in its
        // errorMessage.
        Response response = new HttpSender().handleRequestData(GET_DAILY_BONUS, request);
        Message msg = new Message();
        msg.what = GET_DAILY_BONUS;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
